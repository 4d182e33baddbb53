// Stand-in for IntelliJ IDEA's PluginManagerCore: finds a plug-in by the META-INF/plugin.xml files on the classpath.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PluginManagerCore {
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        try {
            for (URL url : Collections.list(PluginManagerCore.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
                Element root;
                try (InputStream in = url.openStream()) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                }
                if (id.getIdString().equals(child(root, "id"))) {
                    String name = child(root, "name");
                    String version = child(root, "version");
                    return new IdeaPluginDescriptor() {
                        public PluginId getPluginId() {
                            return id;
                        }

                        public String getName() {
                            return name;
                        }

                        public String getVersion() {
                            return version;
                        }
                    };
                }
            }
        } catch (Exception e) {
            // Any failure to list, open or parse a plugin.xml throws here. IntelliJ's getPlugin
            // only looks the id up among loaded plug-ins and gives null when it is absent.
            throw new IllegalStateException("Cannot read plugin.xml", e);
        }
        return null;
    }

    private static String child(Element root, String tag) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (tag.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }
}
