// Stand-in for Niagara's javax.baja.util.BUnrestrictedFolder: a folder that takes any child.
package javax.baja.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUnrestrictedFolder extends BFolder
{
  public static final Type TYPE = Sys.loadType(BUnrestrictedFolder.class);
  public Type getType() { return TYPE; }
}
