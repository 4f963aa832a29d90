/*
 * Edits a BSedonaPointComm value through a drop-down of its enum range's display tags. doLoadValue
 * fills the list and caches the value, range and ordinals. doSaveValue reads those cached fields,
 * so it needs a prior load, and it maps the selected tag back to an enum value.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.sedonanet.driver.point.BSedonaPointComm;

import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BCommTypeFE extends BWbFieldEditor
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommTypeFE.class);

  public BCommTypeFE()
  {
    setContent(combo);
    // Passes combo edits on as this editor's modified state and combo selections on as its
    // actionPerformed.
    linkTo("lk0", combo, BTextDropDown.valueModified, setModified);
    linkTo("lk1", combo, BTextDropDown.actionPerformed, actionPerformed);
  }

  protected void doSetReadonly(boolean readonly)
  {
    this.combo.setDropDownEnabled(!readonly);
  }

  protected void doLoadValue(BObject value, Context cx)
  {

    int selectedIx = 0;
    comm = (BSedonaPointComm)value;
    range = comm.getRange();
    ordinals = range.getOrdinals();
    combo.getList().removeAllItems();

    for (int i = 0; i < ordinals.length; ++i)
    {
      int ord = ordinals[i];
      // CHOPAN is never offered, so a list position can trail the ordinal's position in ordinals.
      if(ord == BSedonaPointComm.CHOPAN) continue;
      String s = range.getDisplayTag(ord, null);
      combo.getList().addItem(s);
      if(ord == comm.getOrdinal())
      {
       // Taken from the item count rather than i because skipped ordinals shift list indices; if
       // no ordinal matches, the first item stays selected.
       selectedIx = combo.getList().getItemCount()-1;    
      }
    }
    combo.setSelectedIndex(selectedIx);
  }  

  protected BObject doSaveValue(BObject old, Context cx)
    throws CannotSaveException
  {
    String key = (String)combo.getSelectedItem();
    
    for (int i = 0; i < ordinals.length; ++i)
    {
      // Compares the selected text with the tags for ordinals 0 up to ordinals.length - 1 and
      // returns the first matching entry; with no match the loop ends and the exception below is
      // thrown.
      String s = range.getDisplayTag(i, null);
      if(s.equals(key)) return range.get(i);
    }

    throw new CannotSaveException("invalid selection: " + key);

  }

  protected BListDropDown combo = new BListDropDown();
  protected BSedonaPointComm comm;
  protected BEnumRange range;
  protected int[] ordinals;
}
