// Stand-in for Niagara's javax.baja.ui.BWidget: a component of a user interface. Headless: widgets
// keep their state (children, visible, enabled, size) and print what they show as indented text;
// paint draws on a gx Graphics.
package javax.baja.ui;

import javax.baja.gx.Graphics;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWidget extends BComponent
{
  /** The shell the widget is in: the topmost widget of its tree */
  public BWidget getShell()
  {
    BWidget shell = this;
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BWidget) shell = (BWidget)p;
    return shell;
  }

  public boolean isVisible() { return visible; }
  public void setVisible(boolean v) { visible = v; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean v) { enabled = v; }

  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public void setPreferredSize(double w, double h) { width = w; height = h; }

  /** Headless: nothing to redraw */
  public void repaint() { }

  /** Draw the widget */
  public void paint(Graphics g) { }

  /** The widget's label or text as shown, or null */
  protected String printText() { return null; }

  /** The rows of the widget's list or table */
  protected void printRows(StringBuilder out, String indent) { }

  /** Print what the widget shows, as a screen would: visible widgets, their texts, rows and children */
  public void print(StringBuilder out, String indent)
  {
    if (!visible) return;
    String text = printText();
    out.append(indent).append(getType().getTypeName());
    if (text != null) out.append(" \"").append(text).append('"');
    if (!enabled) out.append(" (disabled)");
    out.append('\n');
    printRows(out, indent + "  ");
    for (Object kid : getChildren(BWidget.class)) ((BWidget)kid).print(out, indent + "  ");
  }

  public static final Type TYPE = Sys.loadType(BWidget.class);
  public Type getType() { return TYPE; }

  private boolean visible = true;
  private boolean enabled = true;
  private double width, height;
}
