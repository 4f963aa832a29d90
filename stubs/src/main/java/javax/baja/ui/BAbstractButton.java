// Stand-in for Niagara's javax.baja.ui.BAbstractButton: a button with a text or a command;
// pressing runs the command and fires actionPerformed.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;

public abstract class BAbstractButton extends BWidget
{
  public static final Topic actionPerformed = newTopic(0, null);

  protected BAbstractButton(String text) { this.text = text; }
  protected BAbstractButton(Command command)
  {
    this(command.getLabel());
    this.command = command;
  }

  /** Where the button's drop-down menu comes from */
  public interface MenuController
  {
    public boolean isMenuDistinct();
    public BMenu getMenu(BAbstractButton button);
  }

  public void setMenuController(MenuController c) { menuController = c; }
  public MenuController getMenuController() { return menuController; }

  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public Command getCommand() { return command; }

  /** A click: runs the command and fires actionPerformed, unless disabled */
  public void press()
    throws Exception
  {
    if (!isEnabled()) return;
    if (command != null) command.invoke();
    fire(actionPerformed, new BWidgetEvent(this), null);
  }

  /** A click from code */
  public void invokeAction()
  {
    try
    {
      press();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BAbstractButton.class);
  public Type getType() { return TYPE; }

  private String text;
  private Command command;
  private MenuController menuController;
}
