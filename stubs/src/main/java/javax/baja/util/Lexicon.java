// Stand-in for Niagara's javax.baja.util.Lexicon: a module's localized texts, read from the
// class path resource "<module>.lexicon" (key=value lines, java.util.Properties format).
package javax.baja.util;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class Lexicon
{
  /**
   * One set of texts per module for every locale, unlike Niagara, whose lexicons are per locale.
   */
  public static Lexicon make(String module) { return lexicons.computeIfAbsent(module, Lexicon::new); }

  /** The lexicon of the class's module */
  public static Lexicon make(Class c) { return make(javax.baja.sys.Sys.loadType(c).getModuleName()); }

  private Lexicon(String module)
  {
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon"))
    {
      if (in != null) props.load(in);
    }
    catch (Exception e)
    {
      System.out.println("WARNING [lexicon] cannot read " + module + ".lexicon: " + e);
    }
  }

  /** The text of key; the key itself when the lexicon has none */
  public String getText(String key) { return props.getProperty(key, key); }

  /** The text of key, or null when the lexicon has none */
  public String get(String key) { return props.getProperty(key); }

  /** The text of key with {0}, {1}, ... replaced by args */
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  private static final ConcurrentHashMap<String, Lexicon> lexicons = new ConcurrentHashMap<>();

  private final Properties props = new Properties();
}
