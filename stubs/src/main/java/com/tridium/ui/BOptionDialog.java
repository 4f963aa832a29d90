// Stand-in for Niagara's com.tridium.ui.BOptionDialog: a dialog showing a message or a widget
// with a row of option buttons; the result is the option of the button pressed.
package com.tridium.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.util.Lexicon;

public class BOptionDialog extends BDialog
{
  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int YES = 4;
  public static final int NO = 8;
  public static final int OK_CANCEL = OK | CANCEL;
  public static final int YES_NO = YES | NO;
  public static final int YES_NO_CANCEL = YES | NO | CANCEL;

  public BOptionDialog() { }

  public BOptionDialog(BWidget owner, String title, Object content, int options, BImage icon, Object details)
  {
    super(owner, title, true);
    BEdgePane pane = new BEdgePane();
    pane.setCenter(content instanceof BWidget ? (BWidget)content : new BLabel(String.valueOf(content)));
    BFlowPane buttons = new BFlowPane();
    String[] keys = { "action.ok", "action.cancel", "action.yes", "action.no" };
    for (int i = 0; i < keys.length; i++)
      if ((options & (1 << i)) != 0)
      {
        BButton b = new BButton(new Option(1 << i, lex.getText(keys[i])));
        if (i == 0) okButton = b;
        buttons.add(null, b);
      }
    pane.setBottom(buttons);
    setContent(pane);
  }

  public int getResult() { return result; }

  /** The OK button, or null */
  public BButton getOkButton() { return okButton; }

  public void windowClosing(BWindowEvent e)
  {
    result = CANCEL;
    close();
  }

  class Option extends Command
  {
    Option(int option, String label)
    {
      super(BOptionDialog.this, label);
      this.option = option;
    }

    public CommandArtifact doInvoke(CommandEvent e)
    {
      result = option;
      close();
      return null;
    }

    final int option;
  }

  public static final Type TYPE = Sys.loadType(BOptionDialog.class);
  public Type getType() { return TYPE; }

  private static final Lexicon lex = Lexicon.make("bajaui");
  private int result;
  private BButton okButton;
}
