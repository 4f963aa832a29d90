// Stand-in for Niagara's javax.baja.log.Log: named logs printed to the console, by severity.
package javax.baja.log;

import java.util.concurrent.ConcurrentHashMap;

public class Log
{
  public static final int TRACE = 0;
  public static final int MESSAGE = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 3;

  /** The log of that name, made on first use */
  public static Log getLog(String name) { return logs.computeIfAbsent(name, Log::new); }

  private Log(String name) { this.name = name; }

  public String getLogName() { return name; }
  public int getSeverity() { return severity; }
  public void setSeverity(int severity) { this.severity = severity; }
  public boolean isTraceOn() { return severity <= TRACE; }

  public void trace(String msg) { log(TRACE, msg, null); }
  public void trace(String msg, Throwable t) { log(TRACE, msg, t); }
  public void message(String msg) { log(MESSAGE, msg, null); }
  public void message(String msg, Throwable t) { log(MESSAGE, msg, t); }
  public void warning(String msg) { log(WARNING, msg, null); }
  public void warning(String msg, Throwable t) { log(WARNING, msg, t); }
  public void error(String msg) { log(ERROR, msg, null); }
  public void error(String msg, Throwable t) { log(ERROR, msg, t); }

  private void log(int level, String msg, Throwable t)
  {
    if (level < severity) return;
    synchronized (System.out)
    {
      System.out.println(LEVELS[level] + " [" + name + "] " + msg);
      if (t != null) t.printStackTrace(System.out);
    }
  }

  private static final String[] LEVELS = { "TRACE", "MESSAGE", "WARNING", "ERROR" };
  private static final ConcurrentHashMap<String, Log> logs = new ConcurrentHashMap<>();

  private final String name;
  private volatile int severity = MESSAGE;
}
