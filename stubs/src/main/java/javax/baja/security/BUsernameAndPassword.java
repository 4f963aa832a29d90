// Stand-in for Niagara's javax.baja.security.BUsernameAndPassword: credentials of a user name and a
// password, which can be encoded to bytes and back.
package javax.baja.security;

import java.nio.charset.StandardCharsets;

import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUsernameAndPassword extends BStruct
{
  public static final Property username = newProperty(0, BString.make(""), null);
  public String getUsername() { return getString(username); }

  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public BPassword getPassword() { return (BPassword)get(password); }

  public BUsernameAndPassword() { }
  public BUsernameAndPassword(String user, String pass) { this(user, BPassword.make(pass)); }
  public BUsernameAndPassword(String user, BPassword pass)
  {
    setString(username, user);
    set(password, pass);
  }

  /** UTF-8 user name, a zero byte, UTF-8 password */
  public byte[] encodeCredentials()
  {
    return (getUsername() + '\0' + getPassword().getString()).getBytes(StandardCharsets.UTF_8);
  }

  /** The credentials that encodeCredentials made */
  public BUsernameAndPassword decodeCredentials(byte[] b)
  {
    String s = new String(b, StandardCharsets.UTF_8);
    int z = s.indexOf('\0');
    if (z < 0) throw new IllegalArgumentException("not encoded credentials");
    return new BUsernameAndPassword(s.substring(0, z), s.substring(z+1));
  }

  public String toString() { return getUsername(); }

  public static final Type TYPE = Sys.loadType(BUsernameAndPassword.class);
  public Type getType() { return TYPE; }
}
