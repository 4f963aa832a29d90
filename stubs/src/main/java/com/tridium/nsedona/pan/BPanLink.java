// Stand-in for nsedona's com.tridium.nsedona.pan.BPanLink: the data of one direction of a PAN link.
package com.tridium.nsedona.pan;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPanLink extends BStruct
{
  public static final Property signalStrength = newProperty(0, BInteger.make(0), null);
  public int getSignalStrength() { return getInt(signalStrength); }
  public void setSignalStrength(int v) { setInt(signalStrength, v, null); }

  public static final Property sentPackets = newProperty(0, BInteger.make(0), null);
  public int getSentPackets() { return getInt(sentPackets); }
  public void setSentPackets(int v) { setInt(sentPackets, v, null); }

  public static final Property droppedPackets = newProperty(0, BInteger.make(0), null);
  public int getDroppedPackets() { return getInt(droppedPackets); }
  public void setDroppedPackets(int v) { setInt(droppedPackets, v, null); }

  /** Set on links that carry no data of their own, such as return routes */
  public static final Property ignoreLinkData = newProperty(0, BBoolean.FALSE, null);
  public boolean getIgnoreLinkData() { return getBoolean(ignoreLinkData); }
  public void setIgnoreLinkData(boolean v) { setBoolean(ignoreLinkData, v, null); }

  public static final Type TYPE = Sys.loadType(BPanLink.class);
  public Type getType() { return TYPE; }

  public BPanLink() { }

  public BPanLink(int signalStrength, int sentPackets, int droppedPackets)
  {
    setSignalStrength(signalStrength);
    setSentPackets(sentPackets);
    setDroppedPackets(droppedPackets);
  }
}
