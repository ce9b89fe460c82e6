/*
 * Looks up a field by name, starting at a class and climbing its superclasses, and reads that
 * field's value from an object; readField uses getField with forced access and turns a miss into
 * an exception.
 */
package com.cytavel.apm.matrix.hook.reflect;

import java.lang.reflect.Field;

/**
 * Reflection helpers for the window-session hook: find a field up the class hierarchy and read it.
 */
public class FieldUtils {

    /**
     * The field named fieldName declared on cls or one of its superclasses, made accessible when
     * forceAccess is set; null when there is none.
     */
    public static Field getField(Class<?> cls, String fieldName, boolean forceAccess) {
        // The nearest declaration wins, so a subclass field hides one of the same name further up;
        // interfaces are never searched, because getSuperclass only walks classes.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                if (forceAccess) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Object readField(Object target, String fieldName) throws IllegalAccessException {
        // The search starts at the runtime class, so it also finds fields of subclasses of the
        // declared type; a null target throws NullPointerException here.
        Field field = getField(target.getClass(), fieldName, true);
        if (field == null) {
            throw new IllegalArgumentException("Cannot locate field " + fieldName + " on " + target.getClass());
        }
        return field.get(target);
    }
}
