// Stand-in for Workbench's field editor of a user name and password: the user name in a text field,
// the password in a field that shows it masked; an edit of either sets the editor modified.
package com.tridium.workbench.fieldeditors;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BUsernameAndPasswordFE extends BWbFieldEditor
{
  public BUsernameAndPasswordFE()
  {
    BGridPane grid = new BGridPane(2);
    grid.add(null, new BLabel("username"));
    grid.add("username", username);
    grid.add(null, new BLabel("password"));
    grid.add("password", password);
    setContent(grid);
    linkTo(username, BTextField.textModified, setModified);
    linkTo(password, BTextField.textModified, setModified);
  }

  public BTextField getUsernameField() { return username; }
  public BTextField getPasswordField() { return password; }

  protected void doLoadValue(BObject v, Context cx)
  {
    username.setText(((BUsernameAndPassword)v).getUsername());
    password.setText(((BUsernameAndPassword)v).getPassword().getString());
  }

  protected BObject doSaveValue(BObject old, Context cx) { return new BUsernameAndPassword(username.getText(), password.getText()); }

  protected void doSetReadonly(boolean r)
  {
    username.setEditable(!r);
    password.setEditable(!r);
  }

  public static final Type TYPE = Sys.loadType(BUsernameAndPasswordFE.class);
  public Type getType() { return TYPE; }

  private final BTextField username = new BTextField();
  private final BTextField password = new BTextField()
  {
    protected String printText() { return "*".repeat(getText().length()); }
  };
}
