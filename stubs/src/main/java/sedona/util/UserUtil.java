// Stand-in for the Sedona Framework's sedona.util.UserUtil: a user's stored credentials.
package sedona.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UserUtil
{
  /** The SHA-1 digest of "username:password" (UTF-8), as a device keeps it in sys::User.cred */
  public static byte[] credentials(String username, String password)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("SHA-1");
      return md.digest((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
