// Stand-in for Niagara's com.tridium.fox.session.Fox: Fox constants; here only the translator that
// carries an exception in a message and makes it again on the other side.
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

public final class Fox
{
  public static final ExceptionTranslator exceptionTranslator = new ExceptionTranslator();

  public static class ExceptionTranslator
  {
    /** A message holding the exception's class and text */
    public FoxMessage exceptionToMessage(Throwable e)
    {
      FoxMessage msg = new FoxMessage("exception");
      msg.add("exception", e.getClass().getName());
      msg.add("message", e.getMessage());
      return msg;
    }

    /** The exception a message holds: of its class where that takes a message, else a plain one */
    public Exception messageToException(FoxMessage msg)
    {
      String cls = msg.getString("exception");
      String text = msg.getString("message", null);
      try
      {
        Class c = Class.forName(cls);
        if (Exception.class.isAssignableFrom(c))
          return (Exception)c.getConstructor(String.class).newInstance(text);
      }
      catch (Exception e) { }
      return new Exception(cls + (text == null ? "" : ": " + text));
    }
  }
}
