// Stand-in for Niagara's javax.baja.ui.util.BTitlePane: a widget under a title, with a caption; it
// gives back the table it shows. Made with a title alone, the title is a label (field label).
package javax.baja.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;

public class BTitlePane extends BWidget
{
  public static BTitlePane makePane(String title, BWidget content, String caption)
  {
    BTitlePane p = new BTitlePane();
    p.title = title;
    p.caption = caption;
    p.add("content", content);
    return p;
  }

  private BTitlePane() { }

  /** The content under a title label */
  public BTitlePane(String title, BWidget content)
  {
    this.title = title;
    this.caption = "";
    label = new BLabel(title);
    add("label", label);
    add("content", content);
  }

  public String getTitle() { return title; }
  public BWidget getContent() { return (BWidget)get("content"); }

  /** The table shown, or null */
  public BTable getTable() { return getContent() instanceof BTable ? (BTable)getContent() : null; }

  public void doLayout(BWidget[] dirty) { getContent().setBounds(0, 20, getWidth(), Math.max(0, getHeight() - 20)); }

  protected String printText() { return title + ": " + caption; }

  public static final Type TYPE = Sys.loadType(BTitlePane.class);
  public Type getType() { return TYPE; }

  private String title, caption;
  private BLabel label;
}
