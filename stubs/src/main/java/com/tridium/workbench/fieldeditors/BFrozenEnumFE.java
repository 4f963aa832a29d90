// Stand-in for Niagara's com.tridium.workbench.fieldeditors.BFrozenEnumFE: a drop-down of a frozen
// enum's tags; picking one sets the editor modified.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BFrozenEnumFE extends BWbFieldEditor
{
  public BFrozenEnumFE()
  {
    setContent(combo);
    linkTo(combo, BListDropDown.valueModified, setModified);
  }

  public BListDropDown getDropDown() { return combo; }

  protected void doLoadValue(BObject v, Context cx)
  {
    range = ((BFrozenEnum)v).getRange();
    combo.getList().removeAllItems();
    int[] ordinals = range.getOrdinals();
    for (int i = 0; i < ordinals.length; i++)
    {
      combo.getList().addItem(range.getTag(ordinals[i]));
      if (ordinals[i] == ((BFrozenEnum)v).getOrdinal()) combo.getList().setSelectedIndex(i);
    }
  }

  protected BObject doSaveValue(BObject old, Context cx) { return range.get((String)combo.getSelectedItem()); }

  protected void doSetReadonly(boolean r) { combo.setDropDownEnabled(!r); }

  public static final Type TYPE = Sys.loadType(BFrozenEnumFE.class);
  public Type getType() { return TYPE; }

  private final BListDropDown combo = new BListDropDown();
  private BEnumRange range;
}
