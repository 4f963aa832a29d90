// Stand-in for the Sedona Framework's sedona.sox.SoxException: a Sox request failed.
package sedona.sox;

public class SoxException extends Exception
{
  public SoxException(String msg) { super(msg); }
}
