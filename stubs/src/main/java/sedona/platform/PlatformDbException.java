// Stand-in for the Sedona Framework's sedona.platform.PlatformDbException: a platform database step failed.
package sedona.platform;

public class PlatformDbException extends RuntimeException
{
  public PlatformDbException(Throwable cause) { super(cause); }
}
