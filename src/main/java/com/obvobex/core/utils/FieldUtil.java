/*
 * Reflection helpers that walk a class's superclass chain up to Object, without inspecting Object
 * itself.
 */
package com.obvobex.core.utils;

import java.lang.reflect.Field;

public final class FieldUtil {

    private FieldUtil() {
    }

    /**
     * Compares name against each class's fully qualified name. Only the superclass chain is
     * checked, not interfaces.
     */
    public static boolean isGeneric(Class<?> clz, String name) {
        while (clz != Object.class) {
            if (name.equals(clz.getName())) {
                return true;
            }
            clz = clz.getSuperclass();
        }
        return false;
    }

    public static void setField(Class<?> clz, Object obj, String name, Object value) {
        Field field = null;
        // The loop keeps searching after a match, so if several classes in the chain declare the
        // field, the one highest in the hierarchy is the one set.
        while (clz != Object.class) {
            try {
                field = clz.getDeclaredField(name);
            } catch (Exception ignore) {
            }
            clz = clz.getSuperclass();
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(obj, value);
            } catch (Exception e) {
                // Set failures are printed, not thrown. A name that no class declares does
                // nothing.
                e.printStackTrace();
            }
        }
    }

    public static Object getField(Class<?> clz, Object obj, String name) {
        if (clz == null) {
            return null;
        }

        // Unlike setField, this stops at the first class that declares the field, so the
        // declaration nearest to clz is read. A name found nowhere returns null.
        while (clz != Object.class) {
            try {
                Field field = clz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (Exception e) {
                clz = clz.getSuperclass();
            }
        }
        return null;
    }

}
