// Stand-in for nsedona's com.tridium.nsedona.ui.user.BProvPermissionsFE: the editor of a Sedona
// user's provisioning permissions, a byte of flags. It shows and reads them as the byte in hex.
package com.tridium.nsedona.ui.user;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BProvPermissionsFE extends BWbFieldEditor
{
  public static String toDisplay(int prov) { return String.format("%02x", prov & 0xff); }

  public static int fromDisplay(String s) { return Integer.parseInt(s.trim(), 16) & 0xff; }

  public BProvPermissionsFE()
  {
    setContent(field);
    linkTo(field, BTextField.textModified, setModified);
  }

  public BTextField getField() { return field; }

  protected void doLoadValue(BObject v, Context cx) { field.setText(toDisplay(((BInteger)v).getInt())); }
  protected BObject doSaveValue(BObject old, Context cx) { return BInteger.make(fromDisplay(field.getText())); }

  public static final Type TYPE = Sys.loadType(BProvPermissionsFE.class);
  public Type getType() { return TYPE; }

  private final BTextField field = new BTextField();
}
