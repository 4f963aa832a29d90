package com.tridium.sedonanet.ui.device;

import com.tridium.sedonanet.driver.BSedonaAddress;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseDeviceFolder;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.driver.BSedonaLearnDeviceEntry;
import com.tridium.sedonanet.driver.BSedonaLearnDevicesJob;
import com.tridium.util.ArrayUtil;

import javax.baja.driver.BDevice;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BSedonaBaseDeviceManager provides the base UI to configure Sedona Network devices.
 * 
 */
public abstract class BSedonaBaseDeviceManager extends BDeviceManager
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    //@formatter:off
    public static final javax.baja.sys.Type TYPE = Sys.loadType(BSedonaBaseDeviceManager.class);

    @Override
    public javax.baja.sys.Type getType() { return TYPE; }


    ////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////

    /**
     * Constructor
     */
    public BSedonaBaseDeviceManager()  {initFields();}
    //+ ------------ END BAJA AUTO GENERATED CODE -------------- +//
    //@formatter:on

    /**
     * Return the enclosing BSedonaNetwork, if the BSedonaDevice or
     * it's parent from SedonaDeviceFolder.
     */
    public BSedonaBaseNetwork getNetwork() {
        // Only a device folder or a network yields a network; any other current value gives null.
        BObject value = getCurrentValue();
        if (value instanceof BSedonaBaseDeviceFolder) {
            return (BSedonaBaseNetwork) ((BSedonaBaseDeviceFolder) value).getNetwork();
        } else if (value instanceof BSedonaBaseNetwork) {
            return (BSedonaBaseNetwork) value;
        }
        return null;
    }

    /**
     * After we call the super implementation of this method, update
     * the learn data, if a learning job is executing.
     */
    public void doLoadValue(BObject object, Context context) {
        super.doLoadValue(object, context);
        updateLearnData();
    }

    /**
     * Handle updating the learn data in a manner specific to the Sedona Framework <p/>
     * We do not want to call the built-in functionality which is to check for
     * duplicate devices, because we allow for devices to have the same name but
     * different addresses. Thus, we get the Job from the MgrLearn and call getLearnedDevices(). Because
     * we don't check for duplicate names, we have to verify for duplicate addresses.
     */
    void updateLearnData() {
        // getJob() is null until a learn has run, and then nothing is updated. A job of any other
        // class fails the cast.
        BSedonaLearnDevicesJob job = (BSedonaLearnDevicesJob) getLearn().getJob();
        if (job != null) {
            getLearn().updateRoots(job.getLearnedDevices().getChildren(BSedonaLearnDeviceEntry.class));
        }
    }

    /**
     * Override to extract only selected components of type
     * BSedonaBaseDevice.
     */
    public BSedonaBaseDevice[] getSelectedDevices() {
        // Returns an empty array, never null, while the model or its table is not yet built.
        if ((getModel() == null) || (getModel().getTable() == null)) return new BSedonaBaseDevice[0];
        BComponent[] list = getModel().getTable().getSelectedComponents();
        BSedonaBaseDevice[] devices = new BSedonaBaseDevice[0];
        // Rows that are not BSedonaBaseDevice, such as folders, are skipped, so the result can be
        // shorter than the selection.
        for (int i = 0; i < list.length; i++)
            if (list[i].getType().is(BSedonaBaseDevice.TYPE))
                devices = (BSedonaBaseDevice[]) ArrayUtil.addOne(devices, list[i]);
        return devices;
    }

    /**
     * Intercept notifications of 'servicePinReceived' which allow us to
     * select a device in our local table in response to device discovery learning.
     */
    public void handleComponentEvent(BComponentEvent event) {
        // Only the servicePinReceived topic is handled here, and its value is taken to be a
        // BSedonaAddress.
        if (event.getId() == BComponentEvent.TOPIC_FIRED && event.getSlot() == BSedonaBaseNetwork.servicePinReceived) {
            BSedonaAddress messageAddr = (BSedonaAddress) event.getValue();
            BMgrTable table = getModel().getTable();

            int numRecords = table.getComponentModel().getRowCount();
            for (int i = 0; i < numRecords; i++) {
                BComponent comp = table.getComponentAt(i);
                // Only the first row with an equivalent address is selected; later matches are
                // ignored.
                if (comp.getType().is(BSedonaBaseDevice.TYPE)
                        && ((BSedonaBaseDevice) comp).getAddress().equivalent(messageAddr)) {
                    table.getSelection().select(i, true);
                    break;
                }
            }
        }
        // The base handler runs for every event, including the one handled above.
        super.handleComponentEvent(event);
    }

    protected abstract MgrModel makeModel();

    protected MgrController makeController() {
        return new SedonaBaseDeviceController(this);
    }

    protected MgrLearn makeLearn() {
        return new SedonaBaseDeviceLearn(this);
    }

    protected MgrColumn colAddress;
    protected MgrColumn colName;
    protected MgrColumn colType;
    protected MgrColumn colStatus;
    protected MgrColumn colEnabled;
    protected MgrColumn colHealth;
    protected MgrColumn colFaultCause;
    protected MgrColumn colCredentials;
    protected MgrColumn colApp;

    private void initFields() {
        // Address, enabled and credentials are editable; enabled and credentials are also flagged
        // UNSEEN.
        colAddress = new MgrColumn.Prop(BSedonaBaseDevice.address, MgrColumn.EDITABLE);
        colName = new MgrColumn.Name();
        colType = new MgrColumn.Type();
        colStatus = new MgrColumn.Prop(BDevice.status);
        colEnabled = new MgrColumn.Prop(BDevice.enabled, MgrColumn.EDITABLE | MgrColumn.UNSEEN);
        // Health and fault cause carry no flags, so they are read-only.
        colHealth = new MgrColumn.Prop(BDevice.health, 0);
        colFaultCause = new MgrColumn.Prop(BDevice.faultCause, 0);
        colCredentials = new MgrColumn.Prop(BSedonaBaseDevice.credentials, MgrColumn.EDITABLE | MgrColumn.UNSEEN);
        colApp = new ColApp();
    }

    static Lexicon lex = Lexicon.make(BSedonaBaseDeviceManager.class);


    //
    class ColApp extends MgrColumn {
        /**
         * Column that shows only the file name of a device's app file but edits the full ord.
         */
        public ColApp() {
            super(lex.getText("sedDevMgr.colApp"), EDITABLE);
        }

        public Object get(Object object) {
            if (object instanceof BSedonaBaseDevice) {
                BOrd appFileOrd = ((BSedonaBaseDevice) object).getAppFile();
                // Both BOrd.NULL and the slot default count as not configured.
                if (appFileOrd.equals(BOrd.NULL) || (BSedonaBaseDevice.appFile.isEquivalentToDefaultValue(appFileOrd)))
                {
                    return lex.getText("sedDevMgr.appFileNotConfigured");
                }
                else
                {
                    // parse off the hierarchial file path, leaving only the filename
                    String appPath = ((BSedonaBaseDevice) object).getAppFile().toString();
                    // Keeps the text after the last slash, e.g. "a/b/app.sab" gives "app.sab".
                    // With no slash, lastIndexOf is -1 and the whole path is kept.
                    int slashIndex = appPath.lastIndexOf("/");
                    return appPath.substring(slashIndex + 1);
                }
            } else { // we are dealing with a network
                // Rows that are not devices, such as the network, show an empty cell.
                return  "";
            }
        }

        public String toDisplayString(Object target, Object value, Context cx) {
            return String.valueOf(value);
        }

        public BValue load(MgrEditRow row) {
            BComponent target = row.getTarget();
            if (target instanceof BSedonaBaseDevice)
            {
                return ((BSedonaBaseDevice) target).getAppFile();
            }
            else
            {
                // Non-device rows load BOrd.DEFAULT, and save ignores them, so it is never written
                // back.
                return BOrd.DEFAULT;
            }
        }

        public void save(MgrEditRow row, BValue value, Context cx) {
            BComponent target = row.getTarget();
            if (target instanceof BSedonaBaseDevice)
            {
                ((BSedonaBaseDevice) target).set(BSedonaBaseDevice.appFile, value, cx);
            }
        }

        public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor editor) {
            // An editor is offered only when exactly one device row is being edited; otherwise
            // null is returned.
            if (rows == null || rows.length != 1) return null;
            if (!(rows[0].getTarget() instanceof BSedonaBaseDevice)) return null;
            BOrd value = (BOrd) rows[0].getCell(col);
            BWbFieldEditor fe = (BWbFieldEditor) editor;
            if (fe == null)
                fe = BWbFieldEditor.makeFor(value);
            // These facets limit the ord chooser to file targets.
            BFacets fileFacets = BFacets.make("targetType", "baja:IFile");

            // If there is no App configured in a context menu 'Add..' just dump
            // the user in the correct deployed component directory
            if (BSedonaBaseDevice.appFile.isEquivalentToDefaultValue(value))
            {
                // The default ord is extended with the network name and then the device name, e.g.
                // default + "/Net1/Dev1". getNetwork() must not be null here.
                String s;
                s = value.toString();
                s += "/" + getNetwork().getName();
                s += "/" + rows[0].getTarget().getName();
                value = BOrd.make(s);
            }
            fe.loadValue(value, fileFacets);
            return fe;
        }

        public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor) throws Exception {
            BWbFieldEditor fe = (BWbFieldEditor) editor;
            // The single edited ord is written to every row passed in.
            BOrd v = (BOrd) fe.saveValue();
            for (int i = 0; i < rows.length; i++)
                rows[i].setCell(col, v);
        }
    }

}
