// Stand-in for IntelliJ IDEA's IconLoader: loads an icon resource with ImageIO; formats it cannot read (SVG) and
// missing resources give a blank 16x16 icon.
package com.intellij.openapi.util;

import com.intellij.util.ui.EmptyIcon;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        try {
            BufferedImage image = url == null ? null : ImageIO.read(url);
            return image == null ? EmptyIcon.ICON_16 : new ImageIcon(image);
        } catch (IOException e) {
            return EmptyIcon.ICON_16;
        }
    }
}
