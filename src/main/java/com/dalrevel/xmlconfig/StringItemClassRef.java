package com.dalrevel.xmlconfig;

// Caches the class whose loader is used to find the schema type system.
class StringItemClassRef {
    static Class stringItemClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // An unchecked Error spares callers a throws clause; initCause keeps the original
            // exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
