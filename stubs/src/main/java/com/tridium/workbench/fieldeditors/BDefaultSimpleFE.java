// Stand-in for Workbench's plain field editor of a simple value: its text in a text field; an
// edited text is decoded back into a value of the same type.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDefaultSimpleFE extends BWbFieldEditor
{
  public BDefaultSimpleFE()
  {
    setContent(field);
    linkTo(field, BTextField.textModified, setModified);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject v, Context cx) { field.setText(String.valueOf(v)); }

  protected BObject doSaveValue(BObject old, Context cx)
    throws Exception
  {
    String text = field.getText();
    if (old != null && text.equals(String.valueOf(old))) return old;
    try
    {
      return (BObject)old.getClass().getMethod("decodeFromString", String.class).invoke(old, text);
    }
    catch (NoSuchMethodException e)
    {
      return (BObject)old.getClass().getMethod("make", String.class).invoke(null, text);
    }
  }

  protected void doSetReadonly(boolean r) { field.setEditable(!r); }

  public static final Type TYPE = Sys.loadType(BDefaultSimpleFE.class);
  public Type getType() { return TYPE; }

  private final BTextField field = new BTextField();
}
