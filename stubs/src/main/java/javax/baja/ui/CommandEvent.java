// Stand-in for Niagara's javax.baja.ui.CommandEvent: a command's invocation and the input event that
// caused it.
package javax.baja.ui;

import javax.baja.ui.event.BInputEvent;

public class CommandEvent
{
  public CommandEvent(BInputEvent inputEvent) { this.inputEvent = inputEvent; }

  public BInputEvent getInputEvent() { return inputEvent; }

  private final BInputEvent inputEvent;
}
