/*
 * Holds a DetailsFactory reference and provides loadClass, which finds a class by name and turns a
 * ClassNotFoundException into a NoClassDefFoundError. When the flag is false it returns the
 * component type instead, which is null for any class that is not an array.
 */
package com.tridium.pansheet.details;

/**
 * Caches the class lookup used to make the details lexicon.
 *
 */
final class DetailsFactoryClasses
{

  final DetailsFactory factory;
  
  static Class detailsFactoryClass;
  
  static Class loadClass(String s, boolean as)
  {
    try
    {
      Class cl = Class.forName(s);
      return as ? cl : cl.getComponentType();
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
  

  DetailsFactoryClasses(DetailsFactory factory)
  {
    this.factory = factory;
  }
}
