// Stand-in for nsedona's com.tridium.nsedona.ui.user.BGroupPermissionsFE: the editor of a Sedona
// user's group permissions, an int holding one byte per group (group 1 in the lowest byte). It
// shows and reads them as the groups' bytes in hex, group 1 first ("03 00 00 00").
package com.tridium.nsedona.ui.user;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BGroupPermissionsFE extends BWbFieldEditor
{
  public static String toDisplay(int perm)
  {
    StringBuilder s = new StringBuilder();
    for (int g = 0; g < 4; g++) s.append(g == 0 ? "" : " ").append(String.format("%02x", (perm >>> (8*g)) & 0xff));
    return s.toString();
  }

  public static int fromDisplay(String s)
  {
    String[] groups = s.trim().split("\\s+");
    int perm = 0;
    for (int g = 0; g < groups.length && g < 4; g++) perm |= Integer.parseInt(groups[g], 16) << (8*g);
    return perm;
  }

  public BGroupPermissionsFE()
  {
    setContent(field);
    linkTo(field, BTextField.textModified, setModified);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject v, Context cx) { field.setText(toDisplay(((BInteger)v).getInt())); }
  protected BObject doSaveValue(BObject old, Context cx) { return BInteger.make(fromDisplay(field.getText())); }

  public static final Type TYPE = Sys.loadType(BGroupPermissionsFE.class);
  public Type getType() { return TYPE; }

  private final BTextField field = new BTextField();
}
