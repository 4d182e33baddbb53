// Stand-in for IntelliJ IDEA's XmlSerializerUtil: copies a bean's public non-static fields onto another.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
    public static <T> void copyBean(T from, T to) {
        try {
            // This stub copies only public fields, whereas IntelliJ IDEA's copyBean also copies
            // getter/setter properties.
            for (Field f : from.getClass().getFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
