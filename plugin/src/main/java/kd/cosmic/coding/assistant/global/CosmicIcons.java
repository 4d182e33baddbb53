/*
 * Loads the plugin's 16-pixel SVG icon once from resources relative to this class, for shared use.
 */
package kd.cosmic.coding.assistant.global;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class CosmicIcons {

    public static final Icon cosmic_icon = IconLoader.getIcon("/icons/cosmic_icon_16.svg", CosmicIcons.class);

}
