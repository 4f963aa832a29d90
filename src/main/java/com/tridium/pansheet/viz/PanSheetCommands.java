/*
 * Builds the zoom in, zoom out and zoom reset commands for a pan sheet view and places them on a
 * toolbar. init must run before getViewToolbar, otherwise the toolbar receives null commands.
 */
package com.tridium.pansheet.viz;

import com.tridium.pansheet.commands.ZoomCommand;

import javax.baja.ui.BToolBar;

/**
 * A collection point for PanSheet commands.
 * 
 */
public class PanSheetCommands
{
  
  public void init()
  {
    zoomIn = new ZoomCommand.ZoomInCommand(ps);
    zoomOut = new ZoomCommand.ZoomOutCommand(ps);
    zoomReset = new ZoomCommand.ZoomResetCommand(ps);
  }
  
  public BToolBar getViewToolbar()
  {
    // Each call makes a new toolbar, but all toolbars share the same three command objects.
    BToolBar toolbar = new BToolBar();
    toolbar.add("zoomIn", zoomIn);
    toolbar.add("zoomOut", zoomOut);
    toolbar.add("zoomReset", zoomReset);
    return toolbar;
  }
  
  BPanSheetView ps;
  ZoomCommand.ZoomInCommand zoomIn;
  ZoomCommand.ZoomOutCommand zoomOut;
  ZoomCommand.ZoomResetCommand zoomReset;
  
  
  public PanSheetCommands(BPanSheetView ps)
  {
    this.ps = ps;
  }

}
