// Stand-in for Niagara's javax.baja.ui.BDialog: a window over its owner. Headless: open() prints
// what the dialog shows, once, then answers with the button a caller picked beforehand (answer),
// else its default, OK; a dialog left open by that is closed as its window would be. Message
// dialogs (error) print and close.
package javax.baja.ui;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

public class BDialog extends BWidget
{
  /** How a try or a test answers a dialog: fill its fields, then name the button to press */
  public interface Answer { String answer(BDialog dialog); }

  /** The next dialog opened answers with the button of this text (a file chooser: the file's ord) */
  public static void answer(String button) { answer(d -> button); }
  public static void answer(Answer a) { answers.add(a); }

  /** The answer picked beforehand for this dialog, else the default */
  protected static String nextAnswer(BDialog d, String def)
  {
    Answer a = answers.poll();
    return a == null ? def : a.answer(d);
  }

  public BDialog() { }

  public BDialog(BWidget owner, String title, boolean modal)
  {
    this.owner = owner;
    this.title = title;
  }

  public BWidget getOwner() { return owner; }
  public String getTitle() { return title; }

  public void setContent(BWidget w)
  {
    if (get("content") != null) remove("content");
    add("content", w);
  }

  public BWidget getContent() { return (BWidget)get("content"); }

  public void setBoundsCenteredOnOwner() { }

  public boolean isOpen() { return open; }

  /** Show the dialog and answer it */
  public void open()
  {
    open = true;
    printDialog();
    String button = nextAnswer(this, lex.getText("action.ok"));
    BAbstractButton b = findButton(this, button);
    try
    {
      if (b != null) b.press();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    if (open) windowClosing(new BWindowEvent(this));
  }

  private static BAbstractButton findButton(BWidget w, String text)
  {
    if (w instanceof BButton && ((BButton)w).getText().equals(text) && w.isEnabled() && w.isVisible()) return (BAbstractButton)w;
    for (Object kid : w.getChildren(BWidget.class))
    {
      BAbstractButton b = findButton((BWidget)kid, text);
      if (b != null) return b;
    }
    return null;
  }

  /** Print what the dialog shows */
  protected void printDialog()
  {
    StringBuilder out = new StringBuilder();
    print(out, "");
    System.out.print(out);
  }

  protected String printText() { return title; }

  public void close() { open = false; }

  /** The window's close box */
  public void windowClosing(BWindowEvent e) { close(); }

  public static void error(BWidget owner, Object msg) { error(owner, lex.getText("dialog.error"), msg, null); }
  public static void error(BWidget owner, String title, Object msg) { error(owner, title, msg, null); }

  /** Show an error message, with its details (an exception, a text) */
  public static void error(BWidget owner, String title, Object msg, Object details)
  {
    BDialog d = new BDialog(owner, title, true);
    BGridPane pane = new BGridPane(1);
    pane.add(null, new BLabel(String.valueOf(msg)));
    if (details != null) pane.add(null, new BLabel(String.valueOf(details)));
    pane.add(null, new BButton(lex.getText("action.ok")));
    d.setContent(pane);
    d.printDialog();
  }

  public static final Type TYPE = Sys.loadType(BDialog.class);
  public Type getType() { return TYPE; }

  protected static final Lexicon lex = Lexicon.make("bajaui");
  private static final ConcurrentLinkedQueue<Answer> answers = new ConcurrentLinkedQueue<>();

  private BWidget owner;
  private String title;
  private volatile boolean open;
}
