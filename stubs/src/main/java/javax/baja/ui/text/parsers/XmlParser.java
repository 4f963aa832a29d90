// Stand-in for Niagara's javax.baja.ui.text.parsers.XmlParser: the parser of XML text.
package javax.baja.ui.text.parsers;

import javax.baja.ui.text.Parser;

public class XmlParser extends Parser
{
}
