package com.tridium.sedonanet.driver.point;

final class TypeLoader {

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      // Rethrown as an unchecked error, so callers need no catch.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Loads a class from an array type descriptor; unless arrayType is set,
   * the component class is returned.
   */
  static Class loadClass(String className, boolean arrayType)
  {
    // Example: "[Ljava.lang.String;" with arrayType false becomes "java.lang.String".
    return loadClass((arrayType) ? className : className.substring(2, className.length() - 1));
  }

}
