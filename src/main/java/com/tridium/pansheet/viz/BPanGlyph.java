/*
 * Abstract base for widgets drawn inside a BPanWidget. Each glyph keeps a reference to its pan
 * widget so it can query the selection shared by all glyphs of that widget.
 */
package com.tridium.pansheet.viz;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public abstract class BPanGlyph extends BWidget
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanGlyph.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  //////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////  
  
  protected BPanWidget panWidget;
    
  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////  
  
  public BPanGlyph()
  {
  }

  public BPanGlyph(BPanWidget panWidget)
  {
    // Only this constructor sets panWidget; the no-argument constructor leaves it null, and
    // isSelected then has no widget to query.
    this.panWidget = panWidget;
  }

  //////////////////////////////////////////////////////////////////
  // Public Methods
  //////////////////////////////////////////////////////////////////
  
  public boolean receiveInputEvents()
  {
    // Defaults to false; subclasses can override it.
    return false;
  }

  //////////////////////////////////////////////////////////////////
  // Internal Methods
  //////////////////////////////////////////////////////////////////  

  protected boolean isSelected()
  {
    // Selection state is held by the pan widget's PanSelection, not by the glyph itself.
    return panWidget.getSelection().isSelected(this);
  }

}
