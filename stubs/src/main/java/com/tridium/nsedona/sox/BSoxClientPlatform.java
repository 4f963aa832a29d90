// Stand-in for nsedona's com.tridium.nsedona.sox.BSoxClientPlatform: a platform reached directly by
// a Sox client of the Workbench (by default the one on localhost, Sox port 1876), with the local
// Sedona environment.
package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;

import java.net.InetAddress;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.sox.SoxClient;

public class BSoxClientPlatform extends BComponent implements BISoxPlatform
{
  public static final Property ip = newProperty(0, "localhost", null);
  public String getIp() { return getString(ip); }

  public static final Property port = newProperty(0, 1876, null);
  public int getPort() { return getInt(port); }

  public PlatformSession openPlatformSession(BUsernameAndPassword cred) throws Exception
  {
    SoxClient client = NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName(getIp()), getPort(),
      cred.getUsername(), cred.getPassword().getString());
    client.connect();
    return new SoxPlatformSession(this, client);
  }

  public SedonaEnv getSedonaEnv() { return new LocalSedonaEnv(); }

  public static final Type TYPE = Sys.loadType(BSoxClientPlatform.class);
  public Type getType() { return TYPE; }
}
