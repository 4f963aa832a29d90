// Stand-in for Niagara's javax.baja.ui.text.Segment: a run of text a renderer draws.
package javax.baja.ui.text;

public class Segment
{
  public Segment(String text) { this.text = text; }

  public final String text;
}
