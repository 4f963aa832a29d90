// Stand-in for Niagara's javax.baja.ui.file.BFileChooser: a dialog picking a file. Headless: it
// prints its title and folder and answers with the file ord picked beforehand (BDialog.answer),
// else nothing (cancel).
package javax.baja.ui.file;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

public class BFileChooser extends BDialog
{
  public static BFileChooser makeOpen(BWidget owner) { return new BFileChooser(owner, "Open"); }
  public static BFileChooser makeSave(BWidget owner) { return new BFileChooser(owner, "Save"); }

  private BFileChooser(BWidget owner, String title) { super(owner, title, true); }

  public void setCurrentDirectory(BOrd dir)
  {
    this.dir = dir;
    setContent(new BLabel(String.valueOf(dir)));
  }

  public BOrd getCurrentDirectory() { return dir; }

  /** The file picked, or null when cancelled */
  public BOrd show()
  {
    printDialog();
    String picked = nextAnswer(this, null);
    return picked == null || picked.equals(lex.getText("action.cancel")) ? null : BOrd.make(picked);
  }

  public static final Type TYPE = Sys.loadType(BFileChooser.class);
  public Type getType() { return TYPE; }

  private BOrd dir = BOrd.NULL;
}
