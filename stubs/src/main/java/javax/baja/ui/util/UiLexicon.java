// Stand-in for Niagara's javax.baja.ui.util.UiLexicon: the lexicons of the ui modules.
package javax.baja.ui.util;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class UiLexicon
{
  public static final UiLexicon bajaui = new UiLexicon("bajaui");

  public static UiLexicon bajaui() { return bajaui; }

  private UiLexicon(String module)
  {
    this.module = BModule.make(module);
    this.lexicon = Lexicon.make(module);
  }

  public String getText(String key) { return lexicon.getText(key); }

  public final BModule module;
  private final Lexicon lexicon;
}
