/*
 * Builds the pane for editing a Sedona device discovery config. Field editors for wait time and
 * discovery port go on the left, and the center holds one radio button for each BDaspInterfaceInfo
 * child of the config, each driven by a toggle command in a shared group. The constructor builds
 * the parameters, then the interface list, then runs doUpdateList to disable and deselect IPv6
 * entries, which buildIfaces has already hidden. getConfig copies the editor values and
 * radio-button selections back into the same config object the pane was built with and returns it.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BDaspInterfaceInfo;
import com.tridium.sedonanet.driver.BSedonaDeviceDiscoveryConfig;

import java.util.Iterator;

import javax.baja.sys.Action;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BSedonaDeviceDiscoveryConfigDialog
 */
public class BSedonaDeviceDiscoveryConfigDialog
    extends BEdgePane
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off


////////////////////////////////////////////////////////////////
// Action "updateList"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>updateList</code> action.
   * @see com.tridium.sedonanet.ui.device.BSedonaDeviceDiscoveryConfigDialog#updateList()
   */
  public static final Action updateList = newAction(0,null);
  
  /**
   * Invoke the <code>updateList</code> action.
   * @see com.tridium.sedonanet.ui.device.BSedonaDeviceDiscoveryConfigDialog#updateList
   */
  public void updateList() { invoke(updateList,null,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

   BSedonaDeviceDiscoveryConfig config; 
   /**
    * Created in buildParams from the config's waitTime and port slot values, and read back as
    * BInteger in getConfig.
    */
   BWbFieldEditor waitTimeFE, portFE;
   ToggleCommandGroup ifaceGroup;
   /**
    * Holds Iface entries in the same order as the config's BDaspInterfaceInfo children; getConfig
    * pairs the two by index.
    */
   Array ifaces;
      
////////////////////////////////////////////////////////////////
// Helper classes
////////////////////////////////////////////////////////////////

  class Iface
  {
    Iface(IfaceCommand c, BRadioButton rb)
    {
      cmd = c;
      this.rb = rb;
    }
    IfaceCommand cmd;
    BRadioButton rb;
  }

  /**
   * Toggle command labelled with the interface's toString text; it keeps the info so doUpdateList
   * can test getIsIPv6 and clear the info's selected flag.
   */
  class IfaceCommand
    extends ToggleCommand
  {
    IfaceCommand(BWidget w, BDaspInterfaceInfo info)
    {
      super(w, info.toString());
      this.info = info;
    }
  
    BDaspInterfaceInfo info;
  }

////////////////////////////////////////////////////////////////
// UI
////////////////////////////////////////////////////////////////

  private final void buildParams(BSedonaDeviceDiscoveryConfig config)
  {
    // Two columns, so each label sits beside its editor.
    BGridPane pane = new BGridPane(2);
    
    waitTimeFE = BWbFieldEditor.makeFor(config.get(BSedonaDeviceDiscoveryConfig.waitTime));
    portFE = BWbFieldEditor.makeFor(config.get(BSedonaDeviceDiscoveryConfig.port));    
    
    pane.add(null,new BLabel(lex.getText("sedDevMgr.config.waitTime")));
    pane.add(null,waitTimeFE);
    pane.add(null,new BLabel(lex.getText("sedDevMgr.config.discoveryPort")));
    pane.add(null,portFE);    
    
    waitTimeFE.loadValue(config.get(BSedonaDeviceDiscoveryConfig.waitTime));
    portFE.loadValue(config.get(BSedonaDeviceDiscoveryConfig.port));

    this.setLeft(pane);
  }

  private final void buildIfaces(BSedonaDeviceDiscoveryConfig config)
  {
    BGridPane pane = new BGridPane(1);
    ifaceGroup = new ToggleCommandGroup();
    // Child order here fixes the order of ifaces and of the radio buttons.
    BDaspInterfaceInfo[] infos = (BDaspInterfaceInfo[])config.getChildren(BDaspInterfaceInfo.class);
    ifaces = new Array(Iface.class);
    for(int i=0; i<infos.length; ++i)
    {
      IfaceCommand cmd = new IfaceCommand(this, infos[i]);
      BRadioButton rb = new BRadioButton(cmd);
      
      // IPv6 interfaces are not offered for discovery
      if(infos[i].getIsIPv6() )
          rb.setVisible(false);
      
      ifaces.add(new Iface(cmd,rb));
      // Adding the command to the group ties the radio buttons' selections together.
      ifaceGroup.add(cmd);      
      pane.add(null,rb);
    }
    
    this.setCenter(pane);
  }
  
  public void doUpdateList()
  {
      Iterator iter = ifaces.iterator();
      while (iter.hasNext())
      {
          Iface iface = (Iface)iter.next();
          // IPv6 entries are disabled and cleared on the button, the command and the info itself,
          // so getConfig writes false for them.
          if (iface.cmd.info.getIsIPv6()) 
          {              
              iface.rb.setEnabled(false);
              iface.rb.setSelected(false);
              iface.cmd.setSelected(false);
              iface.cmd.info.setSelected(false);
          }
          // IPv4 interface
          else
          {   
              iface.rb.setEnabled(true);
          }
      }
      // update the UI
      repaint();
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public BSedonaDeviceDiscoveryConfig getConfig()
    throws Exception
  {
    // saveValue may throw, and the exception leaves getConfig before any interface selection is
    // written.
    config.setWaitTime(((BInteger)waitTimeFE.saveValue()).getInt());
    config.setPort(((BInteger)portFE.saveValue()).getInt());

    BDaspInterfaceInfo[] infos = (BDaspInterfaceInfo[])config.getChildren(BDaspInterfaceInfo.class);
    // Entry i is matched to infos[i], which holds only while the config's interface children are
    // the same ones, in the same order, as when buildIfaces ran.
    Iface[] list = (Iface[])ifaces.trim();
    for(int i=0; i<list.length; ++i)
      infos[i].setSelected(list[i].rb.getSelected());

    // The returned object is the one passed to the constructor, now updated in place.
    return config;
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BSedonaDeviceDiscoveryConfigDialog()
  {
    this(new BSedonaDeviceDiscoveryConfig());
  }

  public BSedonaDeviceDiscoveryConfigDialog(BSedonaDeviceDiscoveryConfig config)
  {
    this.config = config;
    buildParams(config);
    buildIfaces(config);
    // doUpdateList must follow buildIfaces, since it iterates ifaces, which is null until
    // buildIfaces fills it.
    doUpdateList();
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  private static final Lexicon lex = Lexicon.make("sedonanet");

////////////////////////////////////////////////////////////////
// Static
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaDeviceDiscoveryConfigDialog.class);

//+ ------------ END BAJA AUTO GENERATED CODE -------------- +//
//@formatter:on

}
