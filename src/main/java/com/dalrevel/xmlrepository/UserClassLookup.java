package com.dalrevel.xmlrepository;

/**
 * A static factory class for looking up the java.lang.Class object that
 * represents a global type definition.
 */
class UserClassLookup {

  /**
   * Loads the class with the given name.
   */
  static Class lookupClass(String name) {
    try {
      // Resolved through this class's own class loader.
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // The checked exception becomes an Error, so static initialisers can call this without
      // try/catch.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Cache for the looked-up class. A race between threads only repeats the lookup.
   */
  static Class userClass;
}
