// Stand-in for Workbench's com.tridium.workbench.propsheet.BPropertySheetFE: an editor of a
// struct's properties, a field editor for each beside its name; saving gives a copy holding the
// edited values.
package com.tridium.workbench.propsheet;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BPropertySheetFE extends BWbFieldEditor
{
  protected void doLoadValue(BObject v, Context cx)
  {
    BComplex c = (BComplex)v;
    props = c.getPropertiesArray();
    editors = new BWbFieldEditor[props.length];
    BGridPane grid = new BGridPane(2);
    for (int i = 0; i < props.length; i++)
    {
      editors[i] = BWbFieldEditor.makeFor(c.get(props[i]));
      editors[i].loadValue(c.get(props[i]));
      grid.add(null, new BLabel(props[i].getName()));
      grid.add(props[i].getName(), editors[i]);
    }
    setContent(grid);
  }

  protected BObject doSaveValue(BObject old, Context cx)
    throws Exception
  {
    BComplex c = (BComplex)((BComplex)old).newCopy(true);
    for (int i = 0; i < props.length; i++)
      c.set(props[i].getName(), (BValue)editors[i].saveValue(cx), cx);
    return c;
  }

  public static final Type TYPE = Sys.loadType(BPropertySheetFE.class);
  public Type getType() { return TYPE; }

  private Property[] props = new Property[0];
  private BWbFieldEditor[] editors = new BWbFieldEditor[0];
}
