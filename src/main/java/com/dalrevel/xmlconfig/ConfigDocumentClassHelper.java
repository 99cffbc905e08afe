package com.dalrevel.xmlconfig;

// Caches the classes whose class loader locates the schema type system.
class ConfigDocumentClassHelper {
    static Class configDocumentClass;
    static Class configConfigClass;

    /**
     * Wraps the checked exception as an unchecked error and keeps it as the cause, for use in
     * static initialisers.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
