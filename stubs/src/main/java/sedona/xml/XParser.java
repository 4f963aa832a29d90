// Stand-in for the Sedona Framework's sedona.xml.XParser: a small XML reader (elements, attributes, text,
// entities; comments, processing instructions and doctype are skipped).
package sedona.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class XParser
{
  /** A parser of the XML text; filename is only used in error messages */
  public static XParser make(String filename, String xml) { return new XParser(filename, xml); }

  public static XParser make(String filename, InputStream in) throws IOException
  {
    return new XParser(filename, new String(in.readAllBytes(), StandardCharsets.UTF_8));
  }

  public static XParser make(File file) throws IOException
  {
    try (InputStream in = new FileInputStream(file)) { return make(file.getPath(), in); }
  }

  private XParser(String filename, String xml) { this.filename = filename; this.s = xml; }

  /** The root element */
  public XElem parse() throws Exception
  {
    skipMisc();
    if (!s.startsWith("<", pos)) throw err("expected root element");
    return elem();
  }

  private XElem elem() throws Exception
  {
    pos++; // <
    XElem e = new XElem(name());
    while (true)
    {
      skipSpace();
      if (s.startsWith("/>", pos)) { pos += 2; return e; }
      if (s.startsWith(">", pos)) { pos++; break; }
      String a = name();
      skipSpace();
      expect('=');
      skipSpace();
      char q = s.charAt(pos++);
      if (q != '"' && q != '\'') throw err("expected quote");
      int end = s.indexOf(q, pos);
      if (end < 0) throw err("unterminated attribute");
      e.addAttr(a, unescape(s.substring(pos, end)));
      pos = end + 1;
    }
    while (true)
    {
      if (pos >= s.length()) throw err("unexpected end in <" + e.name() + ">");
      if (s.startsWith("</", pos))
      {
        pos += 2;
        String n = name();
        if (!n.equals(e.name())) throw err("expected </" + e.name() + ">");
        skipSpace();
        expect('>');
        return e;
      }
      if (s.startsWith("<!--", pos)) { skipPast("-->"); continue; }
      if (s.startsWith("<![CDATA[", pos))
      {
        int end = s.indexOf("]]>", pos);
        if (end < 0) throw err("unterminated CDATA");
        e.addText(s.substring(pos + 9, end));
        pos = end + 3;
        continue;
      }
      if (s.startsWith("<?", pos)) { skipPast("?>"); continue; }
      if (s.charAt(pos) == '<') { e.addElem(elem()); continue; }
      int end = s.indexOf('<', pos);
      if (end < 0) end = s.length();
      String text = unescape(s.substring(pos, end));
      if (text.trim().length() > 0) e.addText(text);
      pos = end;
    }
  }

  private String name() throws Exception
  {
    int start = pos;
    while (pos < s.length())
    {
      char c = s.charAt(pos);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':') pos++;
      else break;
    }
    if (start == pos) throw err("expected name");
    return s.substring(start, pos);
  }

  private void skipMisc() throws Exception
  {
    while (true)
    {
      skipSpace();
      if (s.startsWith("<?", pos)) skipPast("?>");
      else if (s.startsWith("<!--", pos)) skipPast("-->");
      else if (s.startsWith("<!", pos)) skipPast(">");
      else return;
    }
  }

  private void skipSpace() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

  private void skipPast(String end) throws Exception
  {
    int i = s.indexOf(end, pos);
    if (i < 0) throw err("expected " + end);
    pos = i + end.length();
  }

  private void expect(char c) throws Exception
  {
    if (pos >= s.length() || s.charAt(pos) != c) throw err("expected '" + c + "'");
    pos++;
  }

  private String unescape(String t) throws Exception
  {
    if (t.indexOf('&') < 0) return t;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < t.length(); ++i)
    {
      char c = t.charAt(i);
      if (c != '&') { b.append(c); continue; }
      int end = t.indexOf(';', i);
      if (end < 0) throw err("bad entity");
      String ent = t.substring(i + 1, end);
      if (ent.equals("lt")) b.append('<');
      else if (ent.equals("gt")) b.append('>');
      else if (ent.equals("amp")) b.append('&');
      else if (ent.equals("quot")) b.append('"');
      else if (ent.equals("apos")) b.append('\'');
      else if (ent.startsWith("#x")) b.append((char)Integer.parseInt(ent.substring(2), 16));
      else if (ent.startsWith("#")) b.append((char)Integer.parseInt(ent.substring(1)));
      else throw err("unknown entity &" + ent + ";");
      i = end;
    }
    return b.toString();
  }

  private Exception err(String msg)
  {
    int line = 1;
    for (int i = 0; i < pos && i < s.length(); ++i) if (s.charAt(i) == '\n') line++;
    return new Exception(filename + ":" + line + ": " + msg);
  }

  private final String filename;
  private final String s;
  private int pos;
}
