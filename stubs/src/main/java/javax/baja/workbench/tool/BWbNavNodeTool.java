// Stand-in for Niagara's javax.baja.workbench.tool.BWbNavNodeTool: a Workbench tool, a component
// in the tools' nav tree that a view is opened on.
package javax.baja.workbench.tool;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWbNavNodeTool extends BComponent
{
  public static final Type TYPE = Sys.loadType(BWbNavNodeTool.class);
  public Type getType() { return TYPE; }
}
