/*
 * Device manager controller for Sedona base networks. It appends an Associate command to the
 * inherited commands, enables it only when exactly one row is selected, and enables the inherited
 * discover command only for an enabled network that supports device discovery. Associating asks
 * the user for a file from the local file system, accepts only names ending in "sax" or "sab" in
 * any case, reads the whole file into a blob and passes it with its file name and the network name
 * to the device's associate call. Failures in that sequence are reported in an error dialog
 * instead of reaching the caller.
 */
package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BDeviceAssociateInfo;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;

import javax.baja.driver.ui.device.DeviceController;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.file.BFileChooser;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrController;

public class SedonaBaseDeviceController extends DeviceController
{
  //////////////////////////////////////////////////////////////////////////
  // Construction
  //////////////////////////////////////////////////////////////////////////

  public SedonaBaseDeviceController(BSedonaBaseDeviceManager deviceMgr)
  {
    super(deviceMgr);
    // Kept as the narrower manager type so getNetwork can be called without a cast.
    this.deviceMgr = deviceMgr;

    // One Associate instance is built here and reused by makeCommands and updateCommands.
    associate = new Associate(deviceMgr);
    associate.setFlags(7);
  }

  //////////////////////////////////////////////////////////////////////////
  // Implementation
  //////////////////////////////////////////////////////////////////////////

  protected MgrController.IMgrCommand[] makeCommands()
  {
    // The Associate command goes after the inherited commands, so their order is kept.
    return append(super.makeCommands(),
      new MgrController.IMgrCommand[] {associate});
  }

  public void updateCommands()
  {

    super.updateCommands();

    BSedonaBaseNetwork net = ((BSedonaBaseDeviceManager)getManager()).getNetwork();

    BComponent[] components = getSelectedComponents();
    // doAssociate reads the table's single selected component, so zero or several selected rows
    // disable the command.
    associate.setEnabled(components.length == 1);

    // only allow discovery if enabled
    if (net.getEnabled())
      discover.setEnabled(net.isDeviceDiscoverySupported());
    else
      discover.setEnabled(false);
  }

  //////////////////////////////////////////////////////////////////////////
  // Commands
  //////////////////////////////////////////////////////////////////////////

  class Associate
    extends MgrCommand
  {
    Associate(BWidget owner) { super(owner, lex, "associate"); }

    public CommandArtifact doInvoke() throws Exception
    {
      // No context is passed to the association.
      return doAssociate(null);
    }
    
    /**
     * Merging with another command keeps this instance.
     */
    public Command doMerge(Command other) { return this;  }
  }

  public CommandArtifact doAssociate(Context cx) throws Exception
  {
    // The selected component is cast to BSedonaBaseDevice.
    BSedonaBaseDevice device = (BSedonaBaseDevice)getTable().getSelectedComponent();

    BSedonaBaseNetwork network = deviceMgr.getNetwork();

    // The manager serves as owner for the file chooser and the error dialog.
    return doAssociate(deviceMgr, network.getName(), device);

  }

  public static CommandArtifact doAssociate(BWidget owner, String networkName, BSedonaBaseDevice device)
    throws Exception
  {
    BOrd ord;

    try {
      BFileChooser dialog = BFileChooser.makeOpen(owner);
      // The chooser opens at the root of the local file system.
      BOrd root = BOrd.make("local:|file:!");
      dialog.setCurrentDirectory(root);

      ord = dialog.show();
      // Cancelling returns null without any dialog.
      if (ord == null) { return null; }  // user cancelled
      // The lowercased text lets "App.SAX" pass; only the final three letters are compared.
      String ordText = ord.toString().toLowerCase();
      if (!ordText.endsWith("sax") &&
          !ordText.endsWith("sab"))
      {
        // This is caught just below, so the user sees it in the error dialog rather than the
        // caller.
        throw new IllegalArgumentException("Must choose a valid Sedona App File!");
      }

      BIFile file = (BIFile)ord.get(BFileSystem.INSTANCE);
      // The file's entire content is read into the blob sent to the device.
      BBlob blob = BBlob.make(file.read());

      BDeviceAssociateInfo info = new BDeviceAssociateInfo();
      info.setApp(blob);
      info.setFilename(file.getFileName());
      info.setNetworkName(networkName);
      device.associate(info);
    }
    catch (Exception e)
    {
      // The message is filled with the device name and the exception text.
      String msg = lex.getText("associate.err.msg", new Object[] { device.getName(), e.toString() });
      BDialog.error(owner, lex.getText("associate.err.title"), msg, e);
    }

    // The result is null whether the association succeeded or failed.
    return null;
  }

  BSedonaBaseDeviceManager deviceMgr;
  protected MgrCommand associate;

  static Lexicon lex = Lexicon.make(BSedonaBaseDeviceManager.class);

}
