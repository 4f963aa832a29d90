// Stand-in for Niagara's com.tridium.fox.message.FoxTuple: one named item of a Fox message
// (a value or a nested message). Names are interned, as the channels compare them by identity.
package com.tridium.fox.message;

public abstract class FoxTuple
{
  FoxTuple(String name) { this.name = name == null ? "" : name.intern(); }

  String name;
}
