/*
 * Keeps the ordered list of selected glyphs for a pan widget and notifies the widget when that
 * list changes. Each mutator calls selectionChanged only if the list really changed, which
 * repaints the widget and fires a selection-modified event. Queries read the same list: getGlyph
 * returns the earliest added glyph still present, and the typed getters filter the list by glyph
 * class, keeping selection order.
 */
package com.tridium.pansheet.viz;

import javax.baja.ui.event.BWidgetEvent;
import javax.baja.util.Array;
import javax.baja.util.IFilter;

/**
 * The set of currently selected glyphs of a pan widget.
 */
public class PanSelection
  extends BPanWidget.PanSupport
{

  public boolean isEmpty()
  {
    return selection.size() == 0;
  }
  
  public boolean isSelected(BPanGlyph glyph)
  {
    return selection.contains(glyph);
    
  }
  
  public int size()
  {
    return selection.size();
  }
  
  public BPanGlyph getGlyph()
  {
    // Null for an empty selection instead of an index error.
    return isEmpty() ? null : (BPanGlyph)selection.get(0);
  }

  public BPanGlyph[] getGlyphs()
  {
    return (BPanGlyph[])selection.trim();
  }
  
  public BNodeGlyph[] getNodeGlyphs()
  {
    Array filtrate = new Array(BNodeGlyph.class);
    filterInto(filtrate, new IFilter()
    {
      public final boolean accept(Object obj)
      {
        return (obj instanceof BNodeGlyph);
      }
    });
    return (BNodeGlyph[])filtrate.trim();
  }  
  
  public BLinkGlyph[] getLinkGlyphs()
  {
    Array filtrate = new Array(BLinkGlyph.class);
    filterInto(filtrate, new IFilter()
    {
      public final boolean accept(Object obj)
      {
        return (obj instanceof BLinkGlyph);
      }
    });
    return (BLinkGlyph[])filtrate.trim();
  }
  
  protected final void filterInto(Array filtrate, IFilter filter)
  {
    int len = selection.size();
    Object[] list = selection.array();
    for(int i = 0; i < len; ++i)
    {
      if (filter.accept(list[i]))
        filtrate.add(list[i]);
    }
  }

  public void singleSelect(BPanGlyph glyph)
  {
    select(glyph, true);
  }
  
  public void multiSelect(BPanGlyph glyph)
  {
    select(glyph, false);
  }
  
  /**
   * There is no contains check, so selecting an already-selected glyph adds it again;
   * PanController only calls multiSelect for glyphs that isSelected reports as absent.
   */
  protected void select(BPanGlyph glyph, boolean singleSelect)
  {
    if (singleSelect)
      deselectAll();
    // A null glyph adds nothing and fires nothing, so singleSelect(null) only clears.
    if (glyph != null)
    {
      selection.add(glyph);
      // Replacing a non-empty selection fires two notifications: one from deselectAll's clear,
      // then this one for the add.
      selectionChanged();
    }
  }
  
  public void deselectAll()
  {
    if (!isEmpty())
    {
      selection.clear();
      selectionChanged();
    }
  }

  public boolean deselect(BPanGlyph glyph)
  {
    // Notifies only when the glyph was actually in the list.
    boolean remove = selection.remove(glyph);
    if (remove)
     selectionChanged();
    return remove;
  }
  
  protected void selectionChanged()
  {
    panWidget.repaint();
    BWidgetEvent event = new BWidgetEvent(1, panWidget);
    panWidget.fireSelectionModified(event);
  }
  
  private final void initSelection()
  {
    selection = new Array(BPanGlyph.class);
  }

  private Array selection;

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public PanSelection(BPanWidget panWidget)
  {
    super(panWidget);
    initSelection();
  }
}
