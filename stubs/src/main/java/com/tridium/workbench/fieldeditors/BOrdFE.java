// Stand-in for Niagara's com.tridium.workbench.fieldeditors.BOrdFE: an ord in a text field, with a
// browse command that opens the chooser type in defaultBrowse and loads the ord picked.
package com.tridium.workbench.fieldeditors;

import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.file.BFileChooser;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BOrdFE extends BWbFieldEditor
{
  /** Fired when the ord's text changes */
  public static final Topic textModified = newTopic(0, null);

  public BOrdFE()
  {
    setContent(field);
    linkTo(field, BTextField.textModified, setModified);
    linkTo(field, BTextField.textModified, textModified);
  }

  /** The chooser types this editor browses with */
  public TypeInfo[] loadTypes() { return new TypeInfo[0]; }

  protected void doLoadValue(BObject v, Context cx) { field.setText(String.valueOf(v)); }

  protected BObject doSaveValue(BObject old, Context cx) { return BOrd.make(field.getText()); }

  protected void doSetReadonly(boolean r)
  {
    field.setEditable(!r);
    defaultBrowse.setEnabled(!r);
  }

  /** Browse: the chooser answers with the file picked */
  public class Browse extends Command
  {
    Browse() { super(BOrdFE.this, "..."); }

    public CommandArtifact doInvoke(CommandEvent e)
    {
      BFileChooser chooser = BFileChooser.makeOpen(BOrdFE.this);
      chooser.setContent(new BTextField(String.valueOf(info)));
      BOrd ord = chooser.show();
      if (ord != null) field.setText(ord.toString());
      return null;
    }

    /** The chooser type to browse with */
    public TypeInfo info;
  }

  public final Browse defaultBrowse = new Browse();

  public static final Type TYPE = Sys.loadType(BOrdFE.class);
  public Type getType() { return TYPE; }

  private final BTextField field = new BTextField();
}
