package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BSedonaDevice;
import com.tridium.sedonanet.driver.BSedonaDeviceFolder;
import com.tridium.sedonanet.driver.BSedonaNetwork;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceExtsColumn;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BSedonaDeviceManager provides the main UI to configure Sedona Network devices.
 * 
 */
public class BSedonaDeviceManager
    extends BSedonaBaseDeviceManager
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  public static final javax.baja.sys.Type TYPE = Sys.loadType(BSedonaDeviceManager.class);

  @Override
  public javax.baja.sys.Type getType() { return TYPE; }


  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BSedonaDeviceManager()  {initFields();}
  //+ ------------ END BAJA AUTO GENERATED CODE -------------- +//
  //@formatter:on

  /**
     * Return the BSedonaNetwork instance that the devices
     * created with this DeviceManager will be hosted by
     */
    public BSedonaNetwork getSedonaNetwork()
  {
  // Same lookup as getNetwork but typed to BSedonaNetwork; any other current value gives null.
  BObject value = getCurrentValue();
    if(value instanceof BSedonaDeviceFolder)
      return (BSedonaNetwork)((BSedonaDeviceFolder)value).getNetwork();
    else if (value instanceof BSedonaNetwork)
      return (BSedonaNetwork) value;
    else
      return null;  
  }

  protected MgrModel makeModel() { return new Model(this); }
  /**
   * Replace the base controller and learn with the Sedona device versions.
   */
  protected MgrController makeController() { return new SedonaDeviceController(this); }
  protected MgrLearn makeLearn() { return new SedonaDeviceLearn(this); }

  /// col defs start
  MgrColumn colDeviceExts;
  /// col defs end

  private void initFields() {

    // The inherited columns were already built by the base constructor, so they are non-null when
    // listed below.
    colDeviceExts = new DeviceExtsColumn(new BSedonaDevice());


    //put them all in an array, for strict ordering
    cols = new MgrColumn[]{
            colName, colType,
            colDeviceExts,
            colAddress, colStatus, colEnabled, colHealth, colFaultCause, colCredentials, colApp,
    };
  }

  /**
   * Column order shown in the table; Model returns this same array.
   */
  MgrColumn[] cols;

  class Model
      extends DeviceModel
  {
    Model(BDeviceManager manager) { super(manager); }

    protected MgrColumn[] makeColumns() { return cols; }
  }
}
