// Stand-in for Niagara's javax.baja.ui.BFrame: a top-level window. Headless: open() prints what
// it shows, once.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFrame extends BWidget
{
  public BFrame() { this(""); }
  public BFrame(String title) { this.title = title; }
  public BFrame(String title, BWidget content) { this(title); setContent(content); }

  public String getTitle() { return title; }

  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    add("content", w);
  }

  public BWidget getContent() { return (BWidget)get("content"); }

  public void open()
  {
    StringBuilder out = new StringBuilder();
    print(out, "");
    System.out.print(out);
  }

  /** Open at that place and size */
  public void open(double x, double y, double w, double h)
  {
    // Only the size is kept here; x and y are ignored, where Niagara places the window at that
    // point.
    setPreferredSize(w, h);
    open();
  }

  public void close() { }

  protected String printText() { return title; }

  public static final Type TYPE = Sys.loadType(BFrame.class);
  public Type getType() { return TYPE; }

  private final String title;
}
