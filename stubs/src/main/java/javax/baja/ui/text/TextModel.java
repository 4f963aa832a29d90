// Stand-in for Niagara's javax.baja.ui.text.TextModel: the text of a text widget; each change calls
// textModified.
package javax.baja.ui.text;

public class TextModel
{
  public String getText() { return text; }

  public void setText(String t)
  {
    text = t;
    textModified();
  }

  /** The text changed */
  protected void textModified() { }

  private String text = "";
}
