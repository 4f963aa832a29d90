/*
 * Builds the Workbench popup menu for Sedona devices. It starts from the menu made by the base
 * component menu agent and returns it unchanged when the shell runs as an applet. Otherwise it
 * appends two separated commands: one opens a SOX session through a DASP tunnel service resolved
 * relative to the device, the other hyperlinks to the device's SOX gateway. Each command keeps the
 * widget and device it was built with and acts only when invoked, by handing an ord to the
 * Workbench shell's hyperlink call.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.nsedona.dasp.BDaspTunnel;
import com.tridium.sedonanet.driver.BISedonaDevice;
import com.tridium.workbench.nav.BComponentMenuAgent;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.BWbShell;

public final class BSedonaDeviceMenuAgent extends BComponentMenuAgent {

  /** Singleton instance */
  public static final BSedonaDeviceMenuAgent INSTANCE = new BSedonaDeviceMenuAgent();

  //////////////////////////////////////////////////////////////
  // BComponentMenuAgent
  //////////////////////////////////////////////////////////////
  
  protected final BMenu doMakeMenu(BWidget widget, BObject obj, Context cx)
  {
    BMenu popupMenu = super.doMakeMenu(widget, obj, cx);
    // The cast requires the widget's shell to be a BNiagaraWbShell; in an applet the caller gets
    // the inherited entries without any SOX commands.
    if (((BNiagaraWbShell) widget.getShell()).isApplet())
    {
      return popupMenu;
    }

    // The menu object must implement BISedonaDevice, or this cast throws before any entry is
    // added.
    BISedonaDevice device = (BISedonaDevice) obj;
    
    // add Open SOX Tunnel
    try{
      // The tunnel service ord is resolved against the device; if resolution or the cast throws,
      // neither this separator nor the tunnel command is added.
      BDaspTunnel tunnel = (BDaspTunnel)BOrd.make("service:nsedona:DaspTunnel").get(device.asObject(), cx);
      popupMenu.add(null, new BSeparator());
      popupMenu.add(null, new OpenSoxTunnel(widget, tunnel, device));
    }catch(Exception x){}
    
    // The gateway entry sits in its own try, so a failed tunnel lookup above does not stop it from
    // being added.
    try{
      popupMenu.add(null, new BSeparator());
      popupMenu.add(null, new OpenSoxGw(widget, device));
    }catch(Exception x){}

    return popupMenu;
  }

//////////////////////////////////////////////////////////////////
// SOX Tunnel
//////////////////////////////////////////////////////////////////

  /**
   * OpenSoxTunnel
   */
  class OpenSoxTunnel extends Command {
    public CommandArtifact doInvoke(CommandEvent event) throws Exception {
      // The tunnel is leased before its port is read for the ord below.
      tunnel.lease(1, 10000);

      //build up the ord
      //sox:<local tunnel port>/<remote addr>:<remote port>
      device.getAddress().loadSlots();
      String s = "/" + device.getAddress().getIp();
      if (device.getAddress().getSoxPort() != 1876) {
        s += ":" + device.getAddress().getSoxPort();
      }

      BOrd ord = BOrd.make(device.getNavOrd(), "sox:" + tunnel.getPort() + s);

      //fire it off
      ((BWbShell)getShell()).hyperlink(new HyperlinkInfo(ord, event.getInputEvent()));
      return null;
    }

    public OpenSoxTunnel(BWidget owner, BDaspTunnel tunnel, BISedonaDevice device) {
      // The label and related resources come from this agent's module under the key
      // "device.menu.soxTunnel".
      super(owner, TYPE.getModule(), "device.menu.soxTunnel");
      this.tunnel = tunnel;
      this.device = device;
    }

    BDaspTunnel tunnel;
    BISedonaDevice device;
  }

//////////////////////////////////////////////////////////////////
// SOX GW Tunnel
//////////////////////////////////////////////////////////////////

  /**
   * OpenSoxGw
   */
  class OpenSoxGw extends Command {
    /**
     * The gateway returned by the device is opened through its nav ord, with the triggering input
     * event passed along; no artifact is returned.
     */
    public CommandArtifact doInvoke(CommandEvent event) throws Exception {
      //fire it off
      ((BWbShell)getShell()).hyperlink(new HyperlinkInfo(device.getSoxGateway().getNavOrd(), event.getInputEvent()));
      return null;
    }

    public OpenSoxGw(BWidget owner, BISedonaDevice device) {
      super(owner, TYPE.getModule(), "device.menu.soxGw");
      this.device = device;
    }

    BISedonaDevice device;
  }

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////
  
  public final Type getType() { return TYPE; }
  /**
   * getType returns this loaded type for every instance.
   */
  public static final Type TYPE = Sys.loadType(BSedonaDeviceMenuAgent.class);

}
