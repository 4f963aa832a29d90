// Stand-in for Niagara's javax.baja.ui.BDialog: a window over its owner. Headless: open() prints
// what the dialog shows, once, then answers with the button a caller picked beforehand (answer),
// else its default, OK; a dialog left open by that is closed as its window would be. Message
// dialogs (error) print and close.
package javax.baja.ui;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.baja.gx.BImage;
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
  public void setTitle(String t) { title = t; }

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

  /** Buttons of a dialog, as bits */
  public static final int OK = 1, CANCEL = 2, YES = 4, NO = 8, OK_CANCEL = 3, YES_NO = 12, YES_NO_CANCEL = 14;
  public static final String TITLE_ERROR = "Error", TITLE_WARNING = "Warning";
  public static final BImage QUESTION_ICON = BImage.make("module://icons/x32/question.png");
  private static final String[] BUTTONS = { "action.ok", "action.cancel", "action.yes", "action.no" };

  public static int open(BWidget owner, String title, Object content, int buttons) { return open(owner, title, content, buttons, null); }

  /**
   * Show the content (a widget, else its text) with those buttons; the button pressed (0: the window
   * closed): the one picked beforehand, else the first one
   */
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon)
  {
    BDialog d = new BDialog(owner, title, true);
    BGridPane pane = new BGridPane(1);
    pane.add(null, content instanceof BWidget ? (BWidget)content : new BLabel(String.valueOf(content)));
    String first = null;
    for (int i = 0; i < BUTTONS.length; i++)
    {
      if ((buttons & (1 << i)) == 0) continue;
      pane.add(null, new BButton(lex.getText(BUTTONS[i])));
      if (first == null) first = lex.getText(BUTTONS[i]);
    }
    d.setContent(pane);
    d.printDialog();
    String picked = nextAnswer(d, first);
    for (int i = 0; i < BUTTONS.length; i++)
      if ((buttons & (1 << i)) != 0 && lex.getText(BUTTONS[i]).equals(picked)) return 1 << i;
    return 0;
  }

  public static int confirm(BWidget owner, Object msg) { return confirm(owner, "Confirm", msg); }
  public static int confirm(BWidget owner, String title, Object msg) { return open(owner, title, msg, YES_NO, QUESTION_ICON); }
  public static void message(BWidget owner, Object msg) { open(owner, "Message", msg, OK); }
  public static void warning(BWidget owner, String title, Object msg) { open(owner, title, msg, OK); }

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
