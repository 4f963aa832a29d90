/*
 * Discovery controller for Sedona networks. doDiscover runs the inherited discover step, has the
 * network build an initial discovery config and shows it in an OK/Cancel dialog. It stops early on
 * cancel, a null config, no selected interface, or an IPv6 setting that disagrees with the chosen
 * interface, showing an error dialog in the last case. Only a config that passes all checks is
 * submitted as a discovery job, and a non-default returned ord is attached to the manager's learn
 * pane. Every path returns the artifact from the inherited discover, or null if that call threw.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BDaspInterfaceInfo;
import com.tridium.sedonanet.driver.BSedonaDeviceDiscoveryConfig;
import com.tridium.sedonanet.driver.BSedonaNetwork;
import com.tridium.ui.BOptionDialog;

import java.text.MessageFormat;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class SedonaDeviceController extends SedonaBaseDeviceController
{

  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////
  private final void initConfig()
  {
    this.lastConfig = new BSedonaDeviceDiscoveryConfig();
  }

  public SedonaDeviceController(BSedonaDeviceManager deviceMgr)
  {
    super(deviceMgr);
    initConfig();
    // Kept as the narrower manager type.
    this.deviceMgr = deviceMgr;
  }

  //////////////////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////////////////

  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    CommandArtifact eventTrap = null;
    try{
  
      // The inherited discover runs before the dialog, and its artifact is the one returned on
      // every path.
      eventTrap = super.doDiscover(cx);
  
      BSedonaNetwork network = ((BSedonaDeviceManager)getManager()).getSedonaNetwork();
  
      BSedonaDeviceDiscoveryConfig config = network.initializeDeviceDiscoveryConfig();
  
      // Show config dialog
      BWidget panel = new BSedonaDeviceDiscoveryConfigDialog(config);
  
      // The dialog is owned by the manager and centered on it before opening.
      BOptionDialog dlg = new BOptionDialog(getManager(), lex.get("sedDevMgr.config.description"), panel, BOptionDialog.OK_CANCEL, null, null);
      dlg.setBoundsCenteredOnOwner();
      dlg.open();
      
      //return if the user did not click ok
      if( dlg.getResult() == BOptionDialog.CANCEL)  //user hit CANCEL
        return eventTrap;
      
      //return if an empty config object is returned
      config = ((BSedonaDeviceDiscoveryConfigDialog)panel).getConfig();
      // Reading the config back from the panel can yield null, in which case nothing is submitted.
      if( config == null )
        return eventTrap;
      
      //return if you can't find the selected interface
      BDaspInterfaceInfo info = config.getSelectedInterface();
      if(info == null)
        return eventTrap;
      
      //return if the user asks for an invalid combination
      if (config.getUseIpV6() && !info.getIsIPv6()) {
        BDialog.error(getManager(),
            lex.getText("sedDevMgr.err.v6v4Mismatch"));
      return eventTrap;
      }
      if (!config.getUseIpV6() && info.getIsIPv6()) {
        BDialog.error(getManager(),
            lex.getText("sedDevMgr.err.v4v6Mismatch"));
        return eventTrap;
      }

      // Submit config object to network
      BOrd ord = network.submitDeviceDiscoveryJob(config);
  
      // A default ord is treated like null, so no job is attached to the learn pane.
      if (ord != null && !ord.equals(BOrd.DEFAULT))
        getManager().getLearn().setJob(ord);
  
      return eventTrap;
    }catch(Exception x){
      x.printStackTrace();
      // The exception text is substituted into the lexicon pattern before the error dialog shows
      // it.
      String msg = MessageFormat.format(lex.getText("sedDevMgr.lrn.err.msg"),
          new Object[] { x.toString() });
      BDialog.error(getManager(), lex.getText("sedDevMgr.lrn.err.title"), msg, x);
      return eventTrap;
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////////////

  BSedonaDeviceManager deviceMgr;

  /**
   * Within this class, lex resolves to this lexicon rather than the one the base controller loads
   * from BSedonaBaseDeviceManager.
   */
  static Lexicon lex = Lexicon.make(BSedonaDeviceManager.class);

  private BSedonaDeviceDiscoveryConfig lastConfig;

}
