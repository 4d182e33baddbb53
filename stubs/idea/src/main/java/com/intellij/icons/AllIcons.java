// Stand-in for IntelliJ IDEA's AllIcons: the platform icons the plug-in uses, as simple coloured squares.
package com.intellij.icons;

import com.intellij.util.ui.ColorIcon;

import java.awt.Color;

import javax.swing.Icon;

public final class AllIcons {
    private static Icon icon(int rgb) {
        return new ColorIcon(16, new Color(rgb));
    }

    public static final class FileTypes {
        private static final Icon MARKUP = icon(0xE9A94D);
        private static final Icon TEXT = icon(0x9AA7B0);
        private static final Icon JAVA = icon(0x40B6E0);
        public static final Icon Xml = MARKUP;
        public static final Icon Dtd = MARKUP;
        public static final Icon Html = MARKUP;
        public static final Icon Xhtml = MARKUP;
        public static final Icon Css = MARKUP;
        public static final Icon Jsp = MARKUP;
        public static final Icon JavaScript = MARKUP;
        public static final Icon Properties = TEXT;
        public static final Icon Json = TEXT;
        public static final Icon Config = TEXT;
        public static final Icon Text = TEXT;
        public static final Icon Yaml = TEXT;
        public static final Icon Manifest = TEXT;
        public static final Icon Any_type = TEXT;
        public static final Icon Java = JAVA;
        public static final Icon JavaClass = JAVA;
        public static final Icon Archive = icon(0xA67A4C);
    }

    public static final class Nodes {
        public static final Icon PpJar = FileTypes.Archive;
        public static final Icon Folder = icon(0xE8C25A);
    }

    public static final class General {
        public static final Icon User = icon(0x59A869);
        public static final Icon ArrowUp = icon(0x6E6E6E);
    }
}
