// Stand-in for Niagara's drop-down widgets' common part: a selected value out of a list; a
// selection fires valueModified and actionPerformed.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;

public abstract class BDropDown extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  public BList getList() { return list; }

  public void setDropDownEnabled(boolean v) { dropDownEnabled = v; }
  public boolean isDropDownEnabled() { return dropDownEnabled; }

  public int getSelectedIndex() { return list.getSelectedIndex(); }
  public Object getSelectedItem() { return list.getSelectedItem(); }

  /** Select the item as a user's pick does */
  public void setSelectedIndex(int i)
  {
    list.setSelectedIndex(i);
    fire(valueModified, new BWidgetEvent(this), null);
    fire(actionPerformed, new BWidgetEvent(this), null);
  }

  protected String printText() { return String.valueOf(getSelectedItem()); }

  public static final Type TYPE = Sys.loadType(BDropDown.class);
  public Type getType() { return TYPE; }

  private final BList list = new BList();
  private boolean dropDownEnabled = true;
}
