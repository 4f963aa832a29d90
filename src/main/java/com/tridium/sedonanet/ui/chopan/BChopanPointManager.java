/*
 * Provides a workbench manager view for a virtual device's points: a table of existing virtual
 * points, a learn table filled by a discovery job, and commands to discover and add. Adds and
 * deletes never touch the table directly; they are packed into a folder flagged fwActionAdd or
 * fwActionDelete and sent to the device through fwAction, and needsSave records that a save
 * request must follow when the view is deactivated. Discovery targets the network device whose
 * port matches, or, when none matches, asks the user for a station root and submits a job on the
 * network's server. The controller sets inAdd before an add or edit, and that flag decides whether
 * the name column is editable. Messages the device publishes on fwTopic are routed through the
 * hidden handleFwTopic action into an error dialog.
 */
package com.tridium.sedonanet.ui.chopan;

import com.tridium.sedonanet.chopan.virtual.BChopanVirtualGateway;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanBooleanPoint;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanComponent;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanDevice;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanFloatPoint;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;
import com.tridium.ui.BOptionDialog;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BIWritablePoint;
import javax.baja.control.BNumericPoint;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BTreePane;
import javax.baja.ui.tree.TreeController;
import javax.baja.ui.tree.TreeNode;
import javax.baja.util.Array;
import javax.baja.util.BUnrestrictedFolder;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.nav.tree.NavTreeNode;

import sedona.Component;
import sedona.web.WebUtil;

/**
 * BChopanPointManager is the manager view for BVirtualChopanDevice in workbench.
 *
 */

//- Class ----------------------------------------------------------------

public final class BChopanPointManager extends BAbstractManager
{

    // constructor
    public BChopanPointManager()
    {
        // Columns are built once here so the model, the edit and the learn code all use the same
        // column instances; Edit.isReadonly compares against colName and toRow writes into colUri
        // by identity.
        init();
    }

    /**
     * Initialize UI columns.
     */
    private final void init()
    {
        // The path column is created unseen and is left out of makeColumns, so it never shows in
        // the table.
        colPath = new MgrColumn.Path(MgrColumn.UNSEEN);

        // assertName runs on the unescaped text before super.save, so a name the component library
        // rejects stops the save before the row is renamed.
        colName = new MgrColumn.Name()
        {
            @Override public final void save(MgrEditRow row, BValue value, Context cx)
            {
                //sedona components don't accept special characters in their names
                Component.assertName(SlotPath.unescape(value.toString(cx)));
                super.save(row, value, cx);
            }
        };

        // Shows the point's own type name from getPointTypeName rather than the component's
        // framework type.
        colType = new MgrColumn.Type()
        {
            public final String toDisplayString(Object row, Object cell, Context cx)
            {
                return ((BVirtualChopanPoint) row).getPointTypeName(cx);
            }
        };

        colToString = new MgrColumn.ToString("Value", 0);

        // The "0x" is prepended as text only; the digits are whatever the property's display
        // string gives, with no hex conversion done here.
        colStatusCode = new MgrColumn.Prop(BVirtualChopanPoint.statusCode, 6)
        {
            public final String toDisplayString(Object row, Object cell, Context cx)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("0x").append(super.toDisplayString(row, cell, cx));
                return sb.toString();
            }
        };

        // Fault Cause
        colFaultCause = new MgrColumn.Prop(BVirtualChopanPoint.statusCode, 4)
        {
            // The column is bound to statusCode like the status column and differs only in its
            // title and text.
            public final String getDisplayName() {
                return "Fault Cause";
            }

            // Status 64 gives an empty cell and 1 and 2 get fixed messages. Any other code is
            // decompressed to an HTTP code and looked up with WebUtil. When the lookup returns
            // "-", the raw status is shown in hex, e.g. status 300 becomes "...error code: 0x12c".
            public final String toDisplayString(Object row, Object cell, Context cx) {
                BVirtualChopanPoint p = (BVirtualChopanPoint)row;
                int status = p.getStatusCode();
                if (status == 64)
                    return "";
                if (status == 0x1)
                    return "The response could not be decoded";
                if (status == 0x2)
                    return "The request timed out";
                int hcode = WebUtil.decompressStatusCode(status);
                String r = WebUtil.httpCodeToReason(hcode);
                if (r.equals("-"))
                    return "The point is in fault with unrecognized error code: 0x"+Integer.toHexString(status);
                return r;
            }
        };

        // Filled for learned rows by Learn.toRow from the entry's address, then sent to the device
        // with the point in addInstances.
        colUri = new MgrColumn.Prop(BVirtualChopanPoint.uri, 5);

        // for use when adding items to table (set true/false in doEdit, doAdd)
        inAdd = false;

        // when true the device is told to save on deactivation
        needsSave = false;
    }

//- Manager --------------------------------------------------------------

    public final void handleFwTopic(BComponent data)
    {
      // Goes through the action rather than opening the dialog here, so doHandleFwTopic runs as
      // the action's handler.
      invoke(handleFwTopic, data, null);
    }

    public final Type getType() { return TYPE; }
    @Override public final void doLoadValue(BObject value, Context cx)
    {
        // device is stored before linking, because gateway(), isDeviceTheStation and every
        // fwAction call depend on it. The link sends each fwTopic message from the device into
        // handleFwTopic.
        device = (BVirtualChopanDevice)value;
        linkTo(device, BVirtualChopanComponent.fwTopic, handleFwTopic);
        super.doLoadValue(value, cx);
    }

    /**
     * No view state is kept between visits; both state hooks are empty.
     */
    public final void restoreState() {}

    public final void saveState() {}

    @Override protected final MgrModel makeModel() { return new Model(this); }

    @Override protected final MgrController makeController() { return new Controller(this); }

    @Override protected final MgrLearn makeLearn() { return new Learn(this); }

    public final void deactivated()
    {
        // The learn job is disposed before any pending save is sent. Any exception from either
        // step is swallowed so deactivation still completes.
        super.deactivated();
        try
        {

            ((Learn)getLearn()).dispose();

            // if the gui has been edited since the last save, tell the device to save
            if (needsSave)
            {
                // fwSaveData is the shared static folder whose only entry is fwActionSave.
                device.fwAction(fwSaveData);
            }
        }
        catch (Exception ex)
        {
        }
    }



    public final void doHandleFwTopic(BComponent msg)
    {
        // The published component must carry string properties named "msg" and "details"; they
        // become the dialog's message and details.
        BDialog.error(this,
                      "Error",
                      msg.getString(msg.getProperty("msg")),
                      msg.getString(msg.getProperty("details")));
    }

    /**
     * gateway
     * Get the VirtualChopanGateway child of our device
     */
    private final BChopanVirtualGateway gateway() { return (BChopanVirtualGateway)device.getVirtualGateway(); }


    /**
     * isDeviceTheStation
     */
    private final boolean isDeviceTheStation()
    {
        // Synchronous request: the device's address goes under "a" next to the fwActionIsStation
        // flag, and the reply must be a BBoolean or the cast fails.
        BUnrestrictedFolder params = new BUnrestrictedFolder();
        params.add("fwActionIsStation", BBoolean.TRUE);
        params.add("a", BString.make(device.getAddress()));

        BBoolean rtn = (BBoolean)device.fwActionSync(params);

        return rtn.getBoolean();
    }

//- Fields ---------------------------------------------------------------

    MgrColumn colPath;
    /**
     * These columns are package-visible so the inner Edit and Learn classes can reach them through
     * manager().
     */
    MgrColumn colName;
    MgrColumn colType;
    MgrColumn colToString;
    MgrColumn colStatusCode;
    MgrColumn colFaultCause;
    MgrColumn colUri;

    //reference to our device
    private BVirtualChopanDevice device;

    //true while adding, false while editing
    boolean inAdd;

    //did the gui change since last save
    boolean needsSave;

//- Inner Classes --------------------------------------------------------

    /**
     * Model
     */
    class Model extends MgrModel
    {

        /**
         * Subscription depth for loading the current database.
         */
        public int getSubscribeDepth() { return 2; }

        /**
         * Loads the target unchanged through the base model.
         */
        public void load(BComponent target)
        {
            super.load(target);
        }

        /**
         * Maintain the following subject for changes.
         */
        public Type[] getIncludeTypes()
        {
            // Only virtual point rows are kept in the table; other children of the device are not
            // shown.
            return new Type[]
            {
                BVirtualChopanPoint.TYPE
            };
        }

        /**
         * Factory
         */
        protected BMgrTable makeTable()
        {
            // Rows are displayed by BChopanMgrTable.
            return new BChopanMgrTable(this);
        }

        /**
         * Table title
         */
        protected String makeTableTitle()
        {
            return lex.getText("chopanPointMgr.tableTitle");
        }

        /**
         * Model columns
         */
        protected MgrColumn[] makeColumns()
        {
            // Order here is the display order; colPath is deliberately absent.
            return new MgrColumn[] {
                colName,
                colType,
                colToString,
                colUri,
                colStatusCode,
                colFaultCause
              };
        }

        /**
         * Create an instance of the selected type. We override
         * this method so that we can tell what kind of point was added.
         */
        public BComponent newInstance(MgrTypeInfo info)
            throws Exception
        {
            // The selected type info is instantiated only to inspect its kind. The returned object
            // is always a new virtual point: boolean points become boolean virtual points, numeric
            // or enum points become float virtual points, and any other type throws
            // IllegalArgumentException.
            BComponent comp = info.newInstance();
            BVirtualChopanPoint vPt = null;

            if (comp instanceof BBooleanPoint)
            {
                vPt = new BVirtualChopanBooleanPoint();
            }
            else if (comp instanceof BNumericPoint ||
                     comp instanceof BEnumPoint)
            {
                vPt = new BVirtualChopanFloatPoint();
            }
            else
            {
                throw new IllegalArgumentException("unknown point type: " + comp.getTypeDisplayName(null));
            }

            // Writability comes from the template, e.g. PointModel.NUMERIC_WRITABLE gives a
            // writable float point and NUMERIC_POINT a read-only one.
            vPt.setWritable(comp instanceof BIWritablePoint);
            return vPt;
        }

        /**
         * Override addInstances to send the selected points to the device.
         *
         */
        public CommandArtifact addInstances(MgrEditRow[] rows, Context cx)
            throws Exception
        {
            // Every row goes into one request keyed by the row's name, so the device performs the
            // whole add in a single fwAction call. Returning null gives the framework no undo
            // artifact.
            BUnrestrictedFolder data = new BUnrestrictedFolder();
            data.add("fwActionAdd", BBoolean.TRUE);

            for (int i=0; i<rows.length; ++i)
            {
                BVirtualChopanPoint vPt = (BVirtualChopanPoint)rows[i].getTarget();

                data.add(rows[i].getName(), vPt);
            }
            device.fwAction(data);
            // Marks that the device must be told to save when the view is deactivated.
            needsSave = true;

            return null;
        }

        public CommandArtifact doDelete()
            throws Exception
        {


            // An empty selection returns before any request is built, so no delete is sent and
            // needsSave stays unchanged.
            BComponent[] cmps = getTable().getSelectedComponents();

            if (cmps.length == 0) return null;

            BUnrestrictedFolder data = new BUnrestrictedFolder();
            data.add("fwActionDelete", BBoolean.TRUE);
            for (int i=0; i<cmps.length; ++i)
            {
                // Each entry maps a component's name to that same name as a BString; the device
                // gets only names, not components.
                data.add(cmps[i].getName(), BString.make(cmps[i].getName()));
            }
            device.fwAction(data);
            needsSave = true;

            return null;
        }

        /**
         * Constructor.
         */
        public Model(BAbstractManager m) { super(m); }
    }

    /**
     * Controller
     */
    class Controller
        extends MgrController
    {

        /**
         * Commands.
         */
        protected IMgrCommand[] makeCommands()
        {
            // Edit is not offered as a command; updateCommands also keeps it disabled.
            return new IMgrCommand[]
            {
                learnMode,
                discover,
                add
            };
        }

        public void updateCommands()
        {
            super.updateCommands();

            // Outside learn mode only the base enablement applies, apart from edit.
            edit.setEnabled(false);
            if (!learnMode.isSelected()) return;

            // learn mode
            Object[] selected = getLearnTable().getSelectedObjects();

            // if nothing is selected, client can't add
            boolean canAdd = false;
            // Stops at the first selected entry whose data type is 1 to 6, the same codes toTypes
            // turns into point types. Selecting only type-8 entries, for example, leaves add
            // disabled.
            for (int i = 0; !canAdd && i<selected.length; ++i)
            {
                //if canAdd is not yet true and entry is a boolean or a num rtn true
                switch (((BSedonaPointEntry)selected[i]).getDataType())
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        canAdd = true;
                }
            }

            // can add?
            add.setEnabled(selected.length > 0 && canAdd);
        }

        /**
         * Make popup. Disables the actions submenu for a point
         * that is not writable.
         */
        public BMenu makePopup(BMgrTable t, ComponentTableSubject s, BMenu ext) {
            // Only a single-row selection is checked. A non-writable point gets its "actions"
            // submenu disabled, which assumes the base popup contains that item.
            BMenu popup = super.makePopup(t, s, ext);
            if (s.size()!=1) return popup;
            BVirtualChopanPoint comp = (BVirtualChopanPoint)s.getActive();
            if (!comp.isWritable())
            {
               ((BSubMenuItem)popup.get("actions")).setEnabled(false);
            }
            return popup;
        }

        /**
         * Factory
         */
        public MgrEdit makeEdit(String mode)
        {
            // Uses this view's Edit so the name column follows the inAdd rule.
            return manager().new Edit(manager(), mode);
        }

        /**
         * Override doEdit to set inAdd to false.
         */
        public CommandArtifact doEdit(Context cx)
            throws Exception
        {
            // Set before super.doEdit so Edit.isReadonly already sees edit mode when the dialog is
            // built.
            manager().inAdd = false;
            return super.doEdit(cx);
        }

        /**
         * Override doAdd to set inAdd to true.
         */
        public CommandArtifact doAdd(Context cx)
            throws Exception
        {
            // Set before super.doAdd so the name column is editable in the add dialog.
            manager().inAdd = true;
            return super.doAdd(cx);
        }

        /**
         * Walk up from the gateway's device to the enclosing network.
         */
        private final BSedonaBaseNetwork getNetwork()
        {
            // Climbs parents from the gateway's device to the first BDeviceNetwork. The result is
            // cast to BSedonaBaseNetwork, and it is null if no network encloses the device.
            BComplex cp = manager().gateway().getDevice().getParent();
            while ( null != cp && !( cp instanceof BDeviceNetwork ) )
            {
                cp = cp.getParent();
            }
            return (BSedonaBaseNetwork)cp;
        }




        public CommandArtifact doDiscover(Context cx) throws Exception
        {
            // The base discovery runs first and its artifact is returned on every path, including
            // each error return below.
            CommandArtifact rtn = super.doDiscover(cx);



            BSedonaBaseNetwork network = getNetwork();
            // The network is leased before its devices are queried.
            network.lease(1);
            //just in case the user hasn't leased first we do it for him
            if (manager().device.getAddress().equals(""))
            {
                // An empty address means the device has not been leased; leasing it here gives an
                // address to search with, and the result is printed to standard output.
                System.out.print("++ [BChopanDevice] address is empty leasing...");
                manager().device.lease();
                System.out.println(" got address = '" +
                                   manager().device.getAddress() +
                                   "', port = '" +
                                   manager().device.getChopanPort() +
                                   "'");
            }

            //look for a device in the network matching our chopan port
            BSedonaBaseDevice[] devs = (BSedonaBaseDevice[])network._fw(9901, manager().device.getAddress(), null, null, null);

            BSedonaBaseDevice targetDevice = null;

            // Takes the first candidate whose address's port equals the device's port; later
            // matches are ignored.
            for (int i=0; null == targetDevice && i < devs.length; ++i)
            {
                if ( devs[i].getAddress().getChopanPort() ==
                     manager().device.getChopanPort() )
                {
                     targetDevice = devs[i];
                }
            }

            BOrd ord = null;
            //can't find a device for the gateway, we might be pointed at the station
            if (null == targetDevice)
            {
                // With no matching device, three checks run in order: the address must be this
                // station, the server port must match, and the server must be enabled. Each
                // failure shows an error and returns without setting a job.
                network.getChopanServer().lease(1);

                if (!isDeviceTheStation())
                {
                    //our search failed because the port isn't right or we're pointed
                    //at the wrong station
                    BDialog.error(getManager(),
                      "Could not find chopanServer for: " + manager().device.getAddress() +
                      ".\nDevice must match a BSedonaDevice in this Sedona Network, or" +
                      " map to this station's ip address");
                    return rtn;
                }

                //the station's chopan server port doesn't match our device's chopan port
                if (network.getChopanServer().getPort() !=  manager().device.getChopanPort())
                {
                    BDialog.error(getManager(),
                      "ChopanDevice expects chopanServer to be on port " +
                      manager().device.getChopanPort() +
                      "but,\n station chopan server is on port " +
                      network.getChopanServer().getPort() );
                    return rtn;
                }

                //check if chopan server is enabled
                if (!network.getChopanServer().getEnabled())
                {
                    BDialog.error(getManager(),
                                      "The Chopan server for this Sedona Network is not enabled. Cannot do point discovery.");

                    return rtn;
                }

                //get discovery root from the user
                BOrd searchRoot = getStationSearchRoot();
                //if this returned BOrd.NULL then cancel discovery
                if (searchRoot.isNull())
                {
                    return rtn;
                }

                //only the last query of the search root is passed to the discovery job
                OrdQuery[] queries = searchRoot.parse();
                // Only the last parsed query is kept, so a root whose ord has three queries sends
                // just the third to the server's discovery job.
                BOrd relativeOrd = BOrd.make(queries[queries.length -1]);

                //make our dialog's job
                ord = network.getChopanServer().submitNiagaraDiscoverPointsJob( relativeOrd );
            }
            else
            {
                // A matched device runs discovery on its own points; in both branches the
                // resulting job ord is handed to the learn side.
                ord = targetDevice.getPoints().submitChopanPointDiscoveryJob();
            }

            //set the learn manager's job
            getManager().getLearn().setJob(ord);

            return rtn;
        }

        /**
         * Builds a read-only nav tree over the gateway's component space with a minimum of 300 by
         * 400 pixels. ChooserController makes a double-click confirm the dialog.
         */
        private final BOrd getStationSearchRoot()
        {
            BNavTree navTree = new BNavTree(manager().gateway().getComponentSpace());
            navTree.setReadonly(true);
            navTree.setController(manager().new ChooserController());

            BConstrainedPane pane = new BConstrainedPane(new BTreePane(navTree));
            pane.setMinWidth(300);
            pane.setMinHeight(400);
            BBorderPane all = new BBorderPane(pane, BBorder.inset, BInsets.make(0,0,0,0) );

            boolean ok = BDialog.OK == BDialog.open(getManager(),
                "Choose Root of Discovery",
                all,
                BDialog.OK_CANCEL);

            if (ok)
            {
                // A confirmed dialog with no node selected returns BOrd.NULL, which doDiscover
                // treats as a cancel.
                NavTreeNode ntn = (NavTreeNode)navTree.getSelection().getNode();
                //look up this node of the nav tree
                return  ntn == null ? BOrd.NULL : ntn.getNavNode().getNavOrd();
            }
            else
            {
                return BOrd.NULL;
            }
        }

        /**
         * constructor
         */
        public Controller(BAbstractManager m) { super(m); }
        /**
         * Casts the owning manager so the controller can reach its package fields and private
         * helpers.
         */
        final BChopanPointManager manager() { return (BChopanPointManager)getManager(); }
    }

    /**
     * ChooserController provides a double click action for the search config.
     * @see com.tridium.sedonanet.ui.chopan.BChopanPointManager$Controller#getStationSearchRoot()
     */
    class ChooserController extends TreeController
    {
        ChooserController() {  }
        /**
         * A double-click presses the OK button of the enclosing dialog, so the tree's shell must
         * be a BOptionDialog.
         */
        protected void doSelectAction(TreeNode node, double x, double y)
        {
            ( (BOptionDialog)getTree().getShell() ).getOkButton().invokeAction();
        }
    }

    /**
     *  Edit
     */
    class Edit
        extends MgrEdit
    {
        /**
         * The name column is only editable while adding.
         */
        public boolean isReadonly(MgrEditRow[] rows, MgrColumn col)
        {
            // The name column is editable only while adding; every other column keeps the base
            // rule.
            return (col == manager().colName) ? !manager().inAdd : super.isReadonly(rows, col);
        }


        /**
         * constructor
         */
        public Edit(BAbstractManager m, String mode) { super(m, mode); }
        final BChopanPointManager manager() { return (BChopanPointManager)getManager(); }
    }

    /**
     * Learn
     */
    class Learn
        extends MgrLearn
    {
        /**
         * Table title
         */
        public String makeTableTitle()
        {
            // The title text comes from the lexicon key chopanPointMgr.serverLearnTitle.
            return lex.getText("chopanPointMgr.serverLearnTitle");
        }

        /**
         * Table columns
         */
        protected MgrColumn[] makeColumns()
        {


            // Name, property and address columns are editable. The config column leaves component
            // and action entries blank and otherwise parses the slot flags cell as an int and
            // tests the CONFIG bit; a set bit shows the lexicon's "config" text, otherwise
            // "runtime".
            return new MgrColumn[]
            {

                new MgrColumn.Prop(
                    lex.getText("columnTitle.compName"),
                    BSedonaPointEntry.compName, MgrColumn.EDITABLE),

                new MgrColumn.Prop(
                    lex.getText("columnTitle.propName"),
                    BSedonaPointEntry.propName, MgrColumn.EDITABLE),

                new MgrColumn.Prop(
                    lex.getText("columnTitle.address"),
                    BSedonaPointEntry.address, MgrColumn.EDITABLE),

                new MgrColumn.Prop(
                    lex.getText("columnTitle.config"),
                    BSedonaPointEntry.slotFlags, 5 )
                    {
                        public final String toDisplayString(Object row, Object cell, Context cx)
                        {
                            BSedonaPointEntry e = (BSedonaPointEntry)row;
                            if ( e.isComponentEntry())
                                return "";
                            if (e.isAction())
                                return "";

                            if ((sedona.Slot.CONFIG & Integer.parseInt(cell.toString())) != 0)
                                return CONFIG;
                            else
                                return RUNTIME;

                        }
                    }
            };

        }

        //----------------------
        private final void add(Array typeInfos, MgrTypeInfo writable, MgrTypeInfo readOnly, boolean isConfig)
        {
            // The read-only type is appended before the writable one, so it comes first in the
            // returned list.
            typeInfos.add(readOnly);
            typeInfos.add(writable);
        }


        public MgrTypeInfo[] toTypes(Object row)
            throws Exception
        {
            BSedonaPointEntry entry = (BSedonaPointEntry)row;

            // Component and action entries return no types, so they cannot be added as points.
            if ( entry.isComponentEntry() || entry.isAction())
                return new MgrTypeInfo[0];


            int type = entry.getDataType();
            boolean isConfig = entry.isConfig();

            Array typeInfos = new Array(MgrTypeInfo.class);

            // Code 1 offers boolean types and codes 2 to 6 offer numeric types. Any other code
            // leaves the list empty.
            switch (type)
            {
                case 1:
                    add(typeInfos, PointModel.BOOLEAN_WRITABLE, PointModel.BOOLEAN_POINT, isConfig);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    add(typeInfos, PointModel.NUMERIC_WRITABLE, PointModel.NUMERIC_POINT, isConfig);
                    break;
                default:
                    break;
            }



            // trim yields an array typed by the Array's component class, so the cast to
            // MgrTypeInfo[] holds.
            return (MgrTypeInfo[])typeInfos.trim();
        }

        public void toRow(Object row, MgrEditRow r)
            throws Exception
        {
            BSedonaPointEntry entry = (BSedonaPointEntry)row;
            // The property name is converted to a valid name through BChopanDeviceManager and used
            // as the default row name. The address becomes the row's URI cell.
            r.setDefaultName(BChopanDeviceManager.toValidSedonaName(entry.getPropName()));
            r.setCell(manager().colUri, BString.make(entry.getAddress()));
        }

        public BImage getIcon(Object row)
        {
            BSedonaPointEntry e = (BSedonaPointEntry)row;

            // An "icon" ord list supplies the base image. Component and action checks run only
            // when no list exists, so an entry with an icon list still falls through to the
            // data-type switch.
            BImage image = BImage.NULL;

            BOrdList iconOrdList = (BOrdList)e.get("icon");
            if ( null != iconOrdList )
            {
                image = BImage.make(BIcon.make(iconOrdList));
            }
            else if ( e.isComponentEntry())
            {
                return CompImage.getDisabledImage();
            }
            else if (e.isAction())
            {
                return ActionImage.getDisabledImage();
            }

            // Code 1 gives the boolean image, 2 to 6 the numeric image, 7 a disabled numeric and 8
            // a disabled string image. Any other code gives the disabled base image, which is
            // derived from BImage.NULL when there is no icon list.
            switch (e.getDataType())
            {
                case 1:
                    return BoolImage;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return NumImage;
                case 7:
                    return NumImage.getDisabledImage();
                case 8:
                     return StrImage.getDisabledImage();
            }

            return image.getDisabledImage();
        }

        /**
         * Every depth is allowed to expand; getChildren and hasChildren decide what actually
         * appears.
         */
        public boolean isDepthExpandable(int depth) { return true; }

        public Object[] getChildren(Object parent)
        {
            BSedonaPointEntry[] children = ((BSedonaPointEntry)parent).getChildren();
            // A null child array is returned as an empty array so the tree gets no null.
            if (children == null) return new Object[0];
            return children;
        }

        public boolean hasChildren(Object parent)
        {
            return ((BSedonaPointEntry)parent).hasChildren();
        }

        public void jobComplete(BJob job)
        {
            // When a job finishes, its BSedonaPointEntry children replace the learn table's roots.
            BSedonaPointEntry[] roots = (BSedonaPointEntry[])job.getChildren(BSedonaPointEntry.class);
            updateRoots(roots);
        }

        //----------------------------------------------------------------------
        // Job setup
        //----------------------------------------------------------------------

        /**
         * Set the current discover job.
         */
        public void setJob(BOrd ord) throws Exception
        {
            // A null or null-valued ord is rejected. The gateway's component space is synced and
            // the ord is then resolved against the gateway to get the job.
            if (ord == null || ord.isNull())
                throw new IllegalStateException("job is null");

            // resolve the job
            gateway().getComponentSpace().sync();
            BJob job = (BJob)ord.get(gateway());
            setJob(job);
        }


        //----------------------------------------------------------------------
        // Dispose
        //----------------------------------------------------------------------

        // called from deactivated()
        public void dispose()
        {
            // Without a job there is nothing to clean up. A running job is cancelled first. Unless
            // the state is unknown, the learn rows are cleared and the job is disposed.
            BJob job = getJob();
            if (job == null) return;

            if (job.getJobState() == BJobState.running)
            {
                job.cancel();
            }

            if (job.getJobState() != BJobState.unknown)
            {
                updateRoots(new Object[0]);
                getJob().dispose();
            }
        }

        /**
         * constructor
         */
        public Learn(BAbstractManager m) { super(m); }
        final BChopanPointManager manager() { return (BChopanPointManager)getManager(); }
    }

//- Static ---------------------------------------------------------------

    public static final Action handleFwTopic = newAction(Flags.HIDDEN, new BComponent(), null);

    /**
     * Registers this class with the type system; getType returns it.
     */
    public static final Type TYPE = Sys.loadType(BChopanPointManager.class);

    /**
     * Supplies the table titles, the column titles and the config/runtime labels.
     */
    private static final Lexicon lex = Lexicon.make(BChopanPointManager.class);

    /**
     * Learn-table icons are built once and shared by every row; getIcon returns them or their
     * disabled variants.
     */
    private static final BImage NumImage = BImage.make(BIcon.std("statusNumeric.png"));
    private static final BImage BoolImage = BImage.make(BIcon.std("statusBoolean.png"));
    private static final BImage StrImage = BImage.make(BIcon.std("statusString.png"));
    private static final BImage ActionImage = BImage.make(BIcon.std("action.png"));

    /**
     * Component entries are shown with this image, always in its disabled form.
     */
    private static final BImage CompImage = BImage.make(
        "module://nsedona/com/tridium/nsedona/ui/icons/object.png");

    /**
     * Texts shown in the learn table's config column.
     */
    static String CONFIG = lex.getText("config");
    static String RUNTIME = lex.getText("runtime");

    /**
     * A single shared folder whose only entry is fwActionSave, filled once by the static block and
     * sent for every save request.
     */
    private static final BComponent fwSaveData = new BComponent();
    static { fwSaveData.add("fwActionSave", BBoolean.TRUE); };


}
