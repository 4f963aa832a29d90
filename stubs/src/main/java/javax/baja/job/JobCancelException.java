// Stand-in for Niagara's javax.baja.job.JobCancelException: thrown by a job's work when it is canceled.
package javax.baja.job;

public class JobCancelException extends RuntimeException
{
  public JobCancelException() { super("canceled"); }
}
