/*
 * Calls a method by name on an object through reflection, looking it up by the paired argument
 * types, and swallows every failure, including one thrown by the called method, so callers get
 * neither result nor error.
 */
package com.melbenia.degusta.android.lib;

import java.lang.reflect.Method;

public final class Reflector
{
    /**
     * Keeping the type apart from the value lets a null argument or a subclass instance still
     * match the declared signature; a primitive parameter needs its primitive class, such as
     * int.class.
     */
    public static final class TypedObject
    {
        // VARIABLES
        // ----------------------------------------------------------//
        private final Object object;
        private final Class  type;

        // CONSTRUCTORS
        // ----------------------------------------------------------//
        public TypedObject(final Object object, final Class type)
        {
            super();
            this.object = object;
            this.type = type;
        }

        // GETTERS
        // ----------------------------------------------------------//
        Object getObject()
        {
            return object;
        }

        Class getType()
        {
            return type;
        }

    }

    public static void invokeMethodExceptionSafe(final Object reflectedObject,
            final String methodName, final TypedObject... params)
    {
        if (reflectedObject == null)
        {
            return;
        }
        try
        {
            // A null params array means no arguments, so a no-argument method is looked up.
            final Class[] types = params == null ? new Class[0]
                    : new Class[params.length];
            final Object[] objects = params == null ? new Object[0]
                    : new Object[params.length];
            if (params != null)
            {
                for (int i = 0, ii = types.length; i < ii; i++)
                {
                    types[i] = params[i].getType();
                    objects[i] = params[i].getObject();
                }
            }
            // getDeclaredMethod searches only the runtime class itself, so an inherited method is
            // not found and the call does nothing.
            final Method method = reflectedObject.getClass()
                    .getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            method.invoke(reflectedObject, objects);

        } catch (final Throwable t)
        {
            // exception safe :D
        }
    }

}
