// Stand-in for nsedona's com.tridium.nsedona.kitmgr.ManagerVerifier: what a kit manager's check finds
// wrong with the kits chosen.
package com.tridium.nsedona.kitmgr;

public class ManagerVerifier
{
  /** A kit that fails the check, and why */
  public static class VerifyItem
  {
    public VerifyItem(String kit, String msg)
    {
      this.kit = kit;
      this.msg = msg;
    }

    public String toString() { return kit + ": " + msg; }

    public final String kit;
    public final String msg;
  }
}
