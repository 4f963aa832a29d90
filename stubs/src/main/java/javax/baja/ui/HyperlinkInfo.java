// Stand-in for Niagara's javax.baja.ui.HyperlinkInfo: where to hyperlink to, and the input event
// that asked for it.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BInputEvent;

public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord, BInputEvent event)
  {
    this.ord = ord;
    this.event = event;
  }

  public final BOrd ord;
  public final BInputEvent event;
}
