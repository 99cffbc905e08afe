package com.dalrevel.xmlconfig;

// Caches the ListElement class used to find the schema type system's class loader.
class ListElementClassHelper {
    static Class listElementClass;

    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException classnotfoundexception) {
                // A missing class becomes NoClassDefFoundError with the original cause kept, and
                // rethrow then passes it on unchecked.
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x)
            throws T {
        throw (T) x;  // rely on vacuous cast
    }
}
