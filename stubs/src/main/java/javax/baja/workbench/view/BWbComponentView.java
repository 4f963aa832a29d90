// Stand-in for Niagara's javax.baja.workbench.view.BWbComponentView: a view of a component; it
// subscribes to the component it loads (and others it registers) and hands their events to
// handleComponentEvent (unless autoRegisterForComponentEvents is turned off). Saving saves its
// value (doSaveValue).
package javax.baja.workbench.view;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWbComponentView extends BWbView
{
  public void loadValue(BObject v) { loadValue(v, null); }

  /** Show the value: subscribe to it and load it */
  public void loadValue(BObject v, Context cx)
  {
    subscriber.unsubscribeAll();
    value = v;
    if (v instanceof BComponent && autoRegisterForComponentEvents) registerForComponentEvents((BComponent)v);
    try
    {
      doLoadValue(v, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  protected void doLoadValue(BObject v, Context cx) throws Exception { }

  /** The context of the user's session */
  public Context getCurrentContext() { return null; }

  /** The widget whose text a copy or drag takes */
  public void setTransferWidget(javax.baja.ui.BWidget w) { transferWidget = w; }

  public void save()
    throws Exception
  {
    doSaveValue(value, null);
    super.save();
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception { return v; }

  /** Attach a widget that lives as long as the view (a job bar); headless, nothing more is needed */
  public void attach(javax.baja.ui.BWidget w) { }

  public BObject getCurrentValue() { return value; }

  public void registerForComponentEvents(BComponent c) { subscriber.subscribe(c); }

  public void handleComponentEvent(BComponentEvent event) { }

  public static final Type TYPE = Sys.loadType(BWbComponentView.class);
  public Type getType() { return TYPE; }

  protected boolean autoRegisterForComponentEvents = true;
  private volatile BObject value;
  private javax.baja.ui.BWidget transferWidget;
  private final Subscriber subscriber = new Subscriber()
  {
    public void event(BComponentEvent e) { handleComponentEvent(e); }
  };
}
