// Stand-in for Niagara's javax.baja.ui.MouseCursor: the shape of the mouse pointer over a widget.
package javax.baja.ui;

public final class MouseCursor
{
  private MouseCursor(String name) { this.name = name; }

  public String toString() { return name; }

  /**
   * This stub has only these two shapes; Niagara's MouseCursor defines more.
   */
  public static final MouseCursor normal = new MouseCursor("normal");
  public static final MouseCursor hand = new MouseCursor("hand");

  private final String name;
}
