// Stand-in for Niagara's javax.baja.naming.SlotPath: a path of slot names, and the escaping of names.
package javax.baja.naming;

import com.tridium.util.EscUtil;

public class SlotPath
{
  public SlotPath(String body) { this.body = body; }

  public String getBody() { return body; }
  public String toString() { return "slot:" + body; }

  /** A name with every character that is not legal in a slot name escaped */
  public static String escape(String s) { return EscUtil.slot.escape(s); }

  /** The name with its escapes replaced by the characters they stand for */
  public static String unescape(String s) { return EscUtil.slot.unescape(s); }

  private final String body;
}
