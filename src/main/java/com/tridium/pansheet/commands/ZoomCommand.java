/*
 * Zooms the pan sheet view. doInvoke asks the subclass for a new scale based on the current one
 * and applies it to the pan widget. It then moves the old viewport's top-left corner into the new
 * scale, so the same area of the sheet stays in view. The three subclasses step the scale up by
 * 0.1, step it down by 0.1, or set it back to 1.0.
 */
package com.tridium.pansheet.commands;

import com.tridium.pansheet.viz.BPanSheetView;

import javax.baja.gx.BTransform;
import javax.baja.gx.Point;
import javax.baja.gx.RectGeom;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;

public abstract class ZoomCommand extends Command
{
  protected abstract double getZoomScale(double currentScale);

  public final CommandArtifact doInvoke() throws Exception
  {
    // Remember where the current origin, where the view starts.
    double oldScale = ps.getPanWidget().getScale();
    // Read the viewport before setScale so its origin is still in the old scale's coordinates.
    RectGeom viewport = ps.getCanvas().getViewport();
    double scale    = getZoomScale(oldScale);
    // A result below 0.01 leaves everything unchanged. For example, zooming out from 0.05 gives
    // -0.05, so the scale never reaches zero or goes negative.
    if (scale < 0.01) return null;
    ps.getPanWidget().setScale(scale);

    BTransform t  = BTransform.makeScale(oldScale, oldScale);
    BTransform it = t.getInverse();
    BTransform nt = BTransform.makeScale(scale, scale);

    // Divide the origin by the old scale, then multiply it by the new one. Zooming from 1.0 to 1.1
    // moves an origin at (200,100) to (220,110).
    Point point = new Point(viewport.x, viewport.y);
    // remove old scale and add new
    point = it.transform(point, null);
    point = nt.transform(point, null);

    // The width and height stay the same, so the visible window keeps its size and is anchored at
    // the rescaled origin.
    RectGeom r = new RectGeom(point.x, point.y, viewport.width, viewport.height);
    ps.getPanWidget().scrollToVisible(r);

    return null;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  protected BPanSheetView ps;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public ZoomCommand(BPanSheetView ps, String key)
  {
    super(ps.getWbShell(), UiLexicon.bajaui.module, key);
    this.ps = ps;
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  public static class ZoomInCommand extends ZoomCommand
  {
    protected double getZoomScale(double currentScale)
    {
      return currentScale + 0.1;
    }

    public ZoomInCommand(BPanSheetView ps)
    {
      super(ps, "commands.zoomIn");
    }
  }

  public static class ZoomOutCommand extends ZoomCommand
  {
    protected double getZoomScale(double currentScale)
    {
      return currentScale - 0.1;
    }

    public ZoomOutCommand(BPanSheetView ps)
    {
      super(ps, "commands.zoomOut");
    }
  }

  public static class ZoomResetCommand extends ZoomCommand
  {
    protected double getZoomScale(double currentScale)
    {
      return 1.0;
    }

    public ZoomResetCommand(BPanSheetView ps)
    {
      super(ps, "commands.zoomReset");
    }
  }

}
