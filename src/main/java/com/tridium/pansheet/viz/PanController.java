/*
 * Handles mouse input for a pan widget: mouseMoved records the glyph under the pointer and shows a
 * hand cursor over a glyph or the normal cursor elsewhere, and mouseReleased applies that recorded
 * glyph to the widget's selection. The glyph used on release is the one found at the last move,
 * not recomputed at the release point. Every other mouse and key handler is empty.
 */
package com.tridium.pansheet.viz;

import javax.baja.gx.Point;
import javax.baja.ui.MouseCursor;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BMouseWheelEvent;

/**
 * Mouse and key handling for a pan widget: tracks the glyph under
 * the mouse and updates the selection on release.
 */
public class PanController
  extends BPanWidget.PanSupport
{
  public void mouseDragged(BMouseEvent event)
  {
  }
  
  public void mouseDragStarted(BMouseEvent event)
  {
  }

  public void mouseEntered(BMouseEvent event)
  {
  }
  
  public void mouseExited(BMouseEvent event)
  {
  }
  
  public void mouseHover(BMouseEvent event)
  {
  }

  /**
   * Written only by mouseMoved and read by mouseReleased; null whenever the pointer was last over
   * no glyph.
   */
  private BPanGlyph overGlyph;

  public void mouseMoved(BMouseEvent event)
  {
    BPanGlyph glyph = overGlyph = panWidget.glyphAt(toPoint(event));
    if (glyph != null)
      panWidget.setMouseCursor(MouseCursor.hand);
    else
      panWidget.setMouseCursor(MouseCursor.normal);
  }
  
  public void mousePressed(BMouseEvent event)
  {
  }
  
  public void mousePulsed(BMouseEvent event)
  {
  }
  
  public void mouseReleased(BMouseEvent event)
  {
    PanSelection selection = getSelection();
    // With Control held, the glyph is toggled within the existing selection. Without it, the
    // selection is replaced by the glyph, or simply cleared when overGlyph is null, because
    // singleSelect deselects all and then skips a null glyph.
    if (event.isControlDown())
    {
      if (selection.isSelected(overGlyph))
        selection.deselect(overGlyph);
      else
        selection.multiSelect(overGlyph);
    }
    else
      selection.singleSelect(overGlyph);
  }
  
  public void mouseWheel(BMouseWheelEvent event)
  {
  }

  private final Point toPoint(BMouseEvent event)
  {
    return new Point(event.getX(), event.getY());
  }

  public void keyPressed(BKeyEvent event)
  {
  }
  
  public void keyReleased(BKeyEvent event)
  {
  }
  
  public void keyTyped(BKeyEvent event)
  {
  }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public PanController(BPanWidget panWidget)
  {
    super(panWidget);
  }
}
