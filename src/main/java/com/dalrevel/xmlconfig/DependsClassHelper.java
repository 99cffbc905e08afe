package com.dalrevel.xmlconfig;

// Caches the class whose class loader locates the schema type system.
class DependsClassHelper {
    static Class dependsClass;

    /**
     * Class.forName resolves the name through this helper's own class loader.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
