// Stand-in for Niagara's javax.baja.ui.text.TextRenderer: how a text widget draws its segments.
package javax.baja.ui.text;

import javax.baja.gx.BBrush;

public class TextRenderer
{
  public BBrush getForeground(Segment s) { return BBrush.DEFAULT; }
}
