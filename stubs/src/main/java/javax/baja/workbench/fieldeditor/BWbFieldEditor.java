// Stand-in for Niagara's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of one value
// in a field. makeFor picks the first field editor the registry puts on the value's type as an
// agent, else the plain text editor of simple values; a "fieldEditor" facet in the context names
// the editor to use.
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

import com.tridium.workbench.fieldeditors.BDefaultSimpleFE;

public abstract class BWbFieldEditor extends BWbEditor
{
  public static BWbFieldEditor makeFor(BObject v) { return makeFor(v, null); }

  public static BWbFieldEditor makeFor(BObject v, Context cx)
  {
    // the field editor a "fieldEditor" facet names
    javax.baja.registry.TypeInfo named = cx == null || cx.getFacets().get("fieldEditor") == null ? null :
      Sys.getRegistry().getType(cx.getFacets().get("fieldEditor").toString());
    if (named != null && BWbFieldEditor.class.isAssignableFrom(named.getType().getTypeClass()))
      return (BWbFieldEditor)named.getInstance();
    for (AgentInfo a : v.getAgents(cx).list())
      if (BWbFieldEditor.class.isAssignableFrom(a.getAgentType().getType().getTypeClass()))
        return (BWbFieldEditor)a.getInstance();
    return new BDefaultSimpleFE();
  }

  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    add("content", w);
  }

  public BWidget getContent() { return (BWidget)get("content"); }

  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
  public Type getType() { return TYPE; }
}
