// Stand-in for Niagara's javax.baja.ui.pane.BBorderPane: one widget with a border around it.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

/**
 * The border, padding and fill are only stored in this stub; it does not paint a border or fill or
 * inset its content by the padding, as Niagara's border pane does.
 */
public class BBorderPane extends BPane
{
  public BBorderPane() { }
  public BBorderPane(BWidget content) { setContent(content); }
  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content, BInsets.make(top, right, bottom, left)); }
  public BBorderPane(BWidget content, BInsets padding) { setContent(content); this.padding = padding; }
  public BBorderPane(BWidget content, BBorder border, BInsets padding) { this(content, padding); this.border = border; }
  /** Content under a title */
  public BBorderPane(BWidget content, BLabel title) { place("title", title); setContent(content); }
  public BBorderPane(BWidget content, BLabel title, BBorder border) { this(content, title); this.border = border; }

  public void setBorder(BBorder b) { border = b; }
  public BBorder getBorder() { return border; }

  public void setContent(BWidget w) { place("content", w); }

  /** The brush the inside is filled with, or null */
  public BBrush getFill() { return fill; }
  public void setFill(BBrush b) { fill = b; }

  public static final Type TYPE = Sys.loadType(BBorderPane.class);
  public Type getType() { return TYPE; }

  private BInsets padding = BInsets.NULL;
  private BBorder border = BBorder.NULL;
  private BBrush fill;
}
