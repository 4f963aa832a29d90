// Stand-in for Niagara's com.tridium.util.ObjectUtil: object helpers; here only the name container
// that unique-name generation asks.
package com.tridium.util;

public final class ObjectUtil
{
  /** The names already taken in a container */
  public interface NameContainer
  {
    public boolean contains(String name);
  }

  private ObjectUtil() { }
}
