// Stand-in for Niagara's javax.baja.ui.text.Parser: how a text editor splits its text into segments
// to colour them; headless, nothing is coloured.
package javax.baja.ui.text;

public class Parser
{
}
