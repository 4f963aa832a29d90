// Stand-in for nsedona's com.tridium.nsedona.pan.BPanNode: a node of a PAN network, named by
// its primary id, with a secondary id, a status and an icon. Its links to other nodes may be
// held as BPanLink properties.
package com.tridium.nsedona.pan;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPanNode extends BComponent
{
  public static final Property primaryId = newProperty(0, BString.DEFAULT, null);
  public String getPrimaryId() { return getString(primaryId); }
  public void setPrimaryId(String v) { setString(primaryId, v, null); }

  public static final Property secondaryId = newProperty(0, BString.DEFAULT, null);
  public String getSecondaryId() { return getString(secondaryId); }
  public void setSecondaryId(String v) { setString(secondaryId, v, null); }

  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public static final Property faultCause = newProperty(0, BString.DEFAULT, null);
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  public static final Property icon = newProperty(0, BIcon.std("device.png"), null);
  public BIcon getIcon() { return (BIcon)get(icon); }
  public void setIcon(BIcon v) { set(icon, v, null); }

  public static final Type TYPE = Sys.loadType(BPanNode.class);
  public Type getType() { return TYPE; }

  public BPanNode() { }

  public BPanNode(String primaryId) { this(primaryId, ""); }

  public BPanNode(String primaryId, String secondaryId)
  {
    setPrimaryId(primaryId);
    setSecondaryId(secondaryId);
  }

  public String toString() { return getPrimaryId(); }
}
