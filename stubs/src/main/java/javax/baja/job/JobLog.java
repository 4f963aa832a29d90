// Stand-in for Niagara's javax.baja.job.JobLog: a job's log; each entry is printed to the console.
package javax.baja.job;

public class JobLog
{
  JobLog(String name) { this.name = name; }

  public void message(String msg) { add("message", msg, null); }
  public void success(String msg) { add("success", msg, null); }
  public void failed(String msg) { add("failed", msg, null); }
  public void failed(String msg, Throwable t) { add("failed", msg, t); }

  /**
   * Only printed here; Niagara's JobLog also keeps each entry as an item to read back.
   */
  private void add(String kind, String msg, Throwable t)
  {
    String s = kind + ": " + msg + (t == null ? "" : " (" + t + ")");
    synchronized (System.out)
    {
      System.out.println("JOB [" + name + "] " + s);
      if (t != null) t.printStackTrace(System.out);
    }
  }

  private final String name;
}
