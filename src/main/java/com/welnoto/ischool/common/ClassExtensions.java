/*
 * Reflection helpers that walk a class's superclass chain. One gathers the declared fields of
 * every class below Object. The other returns the first declared method matching the name and
 * parameter types, checking the nearest class first.
 */
package com.welnoto.ischool.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassExtensions {

    /**
     * 类及其父类声明的全部字段，父类字段在前
     */
    public static Field[] getAllDeclaredFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            Collections.addAll(own, c.getDeclaredFields());
            // Inserting at index 0 while walking upward puts superclass fields first and keeps
            // each class's own field order.
            fields.addAll(0, own);
        }
        return fields.toArray(new Field[fields.size()]);
    }

    /**
     * 在类及其父类中查找方法，找不到时返回null
     */
    public static Method getDeclaredMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
