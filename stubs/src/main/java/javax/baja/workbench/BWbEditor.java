// Stand-in for Niagara's javax.baja.workbench.BWbEditor: a widget that loads a value, lets a user
// change it, and saves it; a change sets it modified and fires pluginModified.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public abstract class BWbEditor extends BWidget
{
  public static final Action setModified = newAction(0, null);
  public void setModified() { invoke(setModified, null, null); }

  public static final Topic pluginModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  public void doSetModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public boolean isModified() { return modified; }

  public void loadValue(BObject v) { loadValue(v, null); }

  public void loadValue(BObject v, Context cx)
  {
    value = v;
    try
    {
      doLoadValue(v, cx);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    modified = false;
  }

  public BObject saveValue() throws Exception { return saveValue(null); }

  public BObject saveValue(Context cx)
    throws Exception
  {
    value = doSaveValue(value, cx);
    return value;
  }

  public BObject getCurrentValue() { return value; }

  public boolean isReadonly() { return readonly; }

  public void setReadonly(boolean r)
  {
    readonly = r;
    doSetReadonly(r);
  }

  protected void doLoadValue(BObject v, Context cx) throws Exception { }
  protected BObject doSaveValue(BObject old, Context cx) throws Exception { return old; }
  protected void doSetReadonly(boolean r) { }

  public static final Type TYPE = Sys.loadType(BWbEditor.class);
  public Type getType() { return TYPE; }

  private BObject value;
  private boolean modified;
  private boolean readonly;
}
