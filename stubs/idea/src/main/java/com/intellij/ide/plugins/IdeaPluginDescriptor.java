// Stand-in for IntelliJ IDEA's IdeaPluginDescriptor: id, name and version of an installed plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getName();

    String getVersion();
}
