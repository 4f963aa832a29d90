// Stand-in for nsedona's com.tridium.nsedona.sox.BISoxPlatform: something (a device) that Sedona
// tools work on: it opens platform sessions and gives the SedonaEnv to use with it.
package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.SedonaEnv;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BISoxPlatform extends BInterface
{
  /** Open a new session to the platform; the caller closes it. Null credentials: the platform's own */
  public PlatformSession openPlatformSession(BUsernameAndPassword cred) throws Exception;

  /** The Sedona environment (kits, manifests, platforms) to use with this platform */
  public SedonaEnv getSedonaEnv();

  public static final Type TYPE = Sys.loadType(BISoxPlatform.class);
}
