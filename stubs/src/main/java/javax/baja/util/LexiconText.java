// Stand-in for Niagara's javax.baja.util.LexiconText: a lexicon key of a module, looked up when shown.
package javax.baja.util;

public class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }

  private LexiconText(String module, String key) { this.module = module; this.key = key; }

  public String getText() { return Lexicon.make(module).getText(key); }
  public String toString() { return getText(); }

  private final String module;
  private final String key;
}
