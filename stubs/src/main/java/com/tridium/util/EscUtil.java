// Stand-in for Niagara's com.tridium.util.EscUtil: escapes text for use as a slot name.
package com.tridium.util;

public class EscUtil
{
  /** Slot names: letters, digits and '_' stay; any other character becomes $xx (or $uxxxx) */
  public static final EscUtil slot = new EscUtil();

  public String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) && c < 128 && !(i == 0 && Character.isDigit(c)) || c == '_') b.append(c);
      else if (c < 256) b.append('$').append(String.format("%02x", (int)c));
      else b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  public String unescape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '$' || i + 2 >= s.length()) b.append(c);
      else if (s.charAt(i+1) == 'u') { b.append((char)Integer.parseInt(s.substring(i+2, i+6), 16)); i += 5; }
      else { b.append((char)Integer.parseInt(s.substring(i+1, i+3), 16)); i += 2; }
    }
    return b.toString();
  }
}
