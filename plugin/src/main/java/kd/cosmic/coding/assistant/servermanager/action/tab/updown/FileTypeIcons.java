/*
 * Maps a file extension, written with its leading dot, to an IntelliJ platform icon; the table is
 * filled once in a static initializer and read through getIcon, which supplies a generic icon for
 * anything unmapped.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import com.intellij.icons.AllIcons;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class FileTypeIcons {

    /**
     * Keys are exact extension strings and lookup is case-sensitive, so ".Json" matches only that
     * spelling and ".json" gets the fallback icon.
     */
    private static Map<String, Icon> extIconMap = new HashMap<>();
    static {
        extIconMap.put(".xml", AllIcons.FileTypes.Xml);
        extIconMap.put(".dtd", AllIcons.FileTypes.Dtd);
        extIconMap.put(".html", AllIcons.FileTypes.Html);
        extIconMap.put(".htm", AllIcons.FileTypes.Html);
        extIconMap.put(".xhtml", AllIcons.FileTypes.Xhtml);
        extIconMap.put(".css", AllIcons.FileTypes.Css);
        extIconMap.put(".properties", AllIcons.FileTypes.Properties);
        extIconMap.put(".Json", AllIcons.FileTypes.Json);
        extIconMap.put(".conf", AllIcons.FileTypes.Config);
        extIconMap.put(".text", AllIcons.FileTypes.Text);
        extIconMap.put(".javascript", AllIcons.FileTypes.JavaScript);

        // Shell scripts reuse the plain text icon.
        extIconMap.put(".sh", AllIcons.FileTypes.Text);
        extIconMap.put(".txt", AllIcons.FileTypes.Text);

        extIconMap.put(".jsp", AllIcons.FileTypes.Jsp);

        extIconMap.put(".yaml", AllIcons.FileTypes.Yaml);

        extIconMap.put(".mf", AllIcons.FileTypes.Manifest);
        extIconMap.put(".java", AllIcons.FileTypes.Java);
        extIconMap.put(".class", AllIcons.FileTypes.JavaClass);
        extIconMap.put(".zip", AllIcons.FileTypes.Archive);
        extIconMap.put(".jar", AllIcons.Nodes.PpJar);


    }

    /**
     * Returns the mapped icon, or Any_type for an unknown or null ext, since HashMap.get gives
     * null for both, so callers never receive null.
     */
    public static Icon getIcon(String ext){
        Icon icon = extIconMap.get(ext);
        if (icon != null){
            return icon;
        }

        return AllIcons.FileTypes.Any_type;
    }


}
