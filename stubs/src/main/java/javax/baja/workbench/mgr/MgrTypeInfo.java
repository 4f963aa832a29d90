// Stand-in for Niagara's javax.baja.workbench.mgr.MgrTypeInfo: a type a manager can make rows of,
// from its type or from a prototype component.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type, null); }
  public static MgrTypeInfo make(BComponent prototype) { return new MgrTypeInfo(prototype.getType(), prototype); }
  public static MgrTypeInfo[] makeArray(Type type) { return new MgrTypeInfo[] { make(type) }; }

  private MgrTypeInfo(Type type, BComponent prototype)
  {
    this.type = type;
    this.prototype = prototype;
  }

  public Type getType() { return type; }
  public String getDisplayName() { return type.getDisplayName(null); }

  /** A new component of the type (a copy of the prototype) */
  public BComponent newInstance()
  {
    return prototype != null ? (BComponent)prototype.newCopy(true) : (BComponent)type.getInstance();
  }

  public String toString() { return getDisplayName(); }

  private final Type type;
  private final BComponent prototype;
}
