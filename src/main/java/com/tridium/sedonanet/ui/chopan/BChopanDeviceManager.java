/*
 * Workbench manager view for a BVirtualChopanNetwork that lists its BVirtualChopanDevice children
 * with name, address and port columns. Add and delete do not change the network directly; they
 * build a folder flagged fwActionAdd or fwActionDelete and pass it to the network's fwAction.
 * Leaving the view sends a fwActionSave folder if such a change was made. Discovery submits a
 * server discovery job on the network's virtual gateway, and the learn table fills from the
 * servers that job found. Errors the network fires on its fwTopic are shown as dialogs through the
 * hidden handleFwTopic action.
 */
package com.tridium.sedonanet.ui.chopan;

import com.tridium.sedonanet.chopan.virtual.BChopanVirtualGateway;
import com.tridium.sedonanet.chopan.virtual.BLearnChopanServersJob;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanComponent;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanDevice;
import com.tridium.sedonanet.chopan.virtual.BVirtualChopanNetwork;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.BUnrestrictedFolder;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

import sedona.Component;

/**
 * BChopanDeviceManager manages the devices of a virtual chopan network.
 */
public final class BChopanDeviceManager
        extends BAbstractManager
{
  private static final Lexicon lex = Lexicon.make(BChopanDeviceManager.class);

  ////////////////////////////////////////////////////////////////
  // Handle Actions
  ////////////////////////////////////////////////////////////////

  public static final Action handleFwTopic = newAction(Flags.HIDDEN, new BComponent(), null);
  public final void handleFwTopic(BComponent val) { invoke(handleFwTopic, val, null); }
  /**
   * The topic must carry msg and details string properties; they become the dialog's message and
   * details.
   */
  public final void doHandleFwTopic(BComponent topic)
  {
    BDialog.error(this, "Error",
      topic.getString(topic.getProperty("msg")),
      topic.getString(topic.getProperty("details")));
  }

  ////////////////////////////////////////////////////////////////
  // activate/deactivate
  ////////////////////////////////////////////////////////////////

  public final void doLoadValue(BObject c, Context cx)
  {
    // The value must be a BVirtualChopanNetwork and is stored before super.doLoadValue runs; the
    // link routes each fwTopic fire to handleFwTopic.
    network = (BVirtualChopanNetwork)c;
    linkTo(network, BVirtualChopanComponent.fwTopic,  handleFwTopic);
    super.doLoadValue(c, cx);
  }

  public final void deactivated()
  {
    super.deactivated();

    // needsSave is set by addInstances and doDelete, and one save request covers all such changes
    // when the view is left.
    if (needsSave)
    {
    	BComponent c = new BComponent();
    	c.add("fwActionSave", BBoolean.TRUE);
      network.fwAction(c);
    }
  }

  ////////////////////////////////////////////////////////////////
  // IManager
  ////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BChopanDeviceManager.class);

  protected final MgrModel makeModel() { return new Model(this); }

  protected final MgrController makeController() { return new Controller(this); }

  protected final MgrLearn makeLearn() { return new Learn(this); }

  ////////////////////////////////////////////////////////////////
  // Validation
  ////////////////////////////////////////////////////////////////

  /** 
    * Check string for being a valid Sedona name, and
    * if not return a truncated string with only legal
    * characters in it.
    */
  public static final String toValidSedonaName(String name)
  {
    // The slot-escaped name is unescaped and cut to at most 7 characters before checking, so
    // abcdefghij becomes abcdefg.
    String clean = SlotPath.unescape(name);
    name = clean.substring(0, Math.min(clean.length(), 7));

    // get any error on the entire name
    if (Component.checkName(name) == null) return name;

    // isolate out invalid chars
    StringBuffer buf = new StringBuffer();
    // A character is kept only if the kept prefix plus that character still passes checkName, so a
    // rejected character is dropped while later ones are still tried.
    for(int i=0; i<name.length(); ++i)
    {
      if (Component.checkName(buf.toString() + name.charAt(i)) == null)
        buf.append(name.charAt(i));
    }

    return buf.length() == 0 ? "comp" : buf.toString();
  }


  ////////////////////////////////////////////////////////////////
  // Column
  ////////////////////////////////////////////////////////////////

  /**
  * MgrColumns
  */
  MgrColumn colName = new MgrColumn.Name()
  {
  	public final void save(MgrEditRow row, BValue v, Context cx)
  	{
  		// The unescaped text goes through assertName before super.save, so a name it rejects is
  		// not saved.
  		Component.assertName( SlotPath.unescape(v.toString(cx)) );
  		super.save(row, v, cx);
  	}
  };
  MgrColumn colAddress = new MgrColumn.Prop(BVirtualChopanDevice.address, MgrColumn.EDITABLE);
  MgrColumn colPort = new MgrColumn.Prop(BVirtualChopanDevice.chopanPort, MgrColumn.EDITABLE);

  ////////////////////////////////////////////////////////////////
  // Model
  ////////////////////////////////////////////////////////////////

  class Model
          extends MgrModel
  {
    public Model(BAbstractManager m) { super(m); }

    public int getSubscribeDepth() { return 2; }
    /**
     * Only virtual chopan devices become rows; the subscription reaches two levels below the
     * network.
     */
    public Type[] getIncludeTypes() { return new Type[] { BVirtualChopanDevice.TYPE }; }

    protected BMgrTable makeTable() { return new BChopanMgrTable(this); }

    protected String makeTableTitle() { return lex.getText("chopanDeviceMgr.tableTitle"); }

    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[] { colName, colAddress, colPort };
    }

    public CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception
    {
      BUnrestrictedFolder pts = new BUnrestrictedFolder();
      // The flag property tells fwAction which operation the folder carries; each new device
      // follows under its row name, and no command artifact is returned.
      pts.add("fwActionAdd", BBoolean.TRUE);

      for(int i=0; i<rows.length; ++i)
      {
        BVirtualChopanDevice c = (BVirtualChopanDevice)rows[i].getTarget();
        pts.add(rows[i].getName(), c);
      }

      network.fwAction(pts);
      needsSave = true;

      return null;
    }

    public CommandArtifact doDelete() throws Exception
    {
      BMgrTable table = getTable();
      BComponent[] children = table.getSelectedComponents();
      // With nothing selected, nothing is sent and needsSave is left unchanged.
      if (children.length == 0) return null;

      BUnrestrictedFolder pts = new BUnrestrictedFolder();
      pts.add("fwActionDelete", BBoolean.TRUE);

      for(int i=0; i<children.length; ++i)
      {
        // Devices are named to the network only by name, used both as the property name and as its
        // BString value.
        pts.add(children[i].getName(), BString.make(children[i].getName()));
      }

      network.fwAction(pts);
      needsSave = true;

      return null;
    }

  }

  ////////////////////////////////////////////////////////////////
  // Controller
  ////////////////////////////////////////////////////////////////

  class Controller
          extends MgrController
  {
    public Controller(BAbstractManager m) { super(m); }

    protected IMgrCommand[] makeCommands()
    {
      return new IMgrCommand[] { learnMode, discover, add };
    }

    public void updateCommands()
    {
      super.updateCommands();
      // Edit stays disabled after every refresh of command state; the command set is only learn
      // mode, discover and add.
      edit.setEnabled(false);
    }

    public CommandArtifact doDiscover(Context cx) throws Exception
    {
      // The base discover runs first, then the gateway's discovery job ord is handed to
      // Learn.setJob, which resolves it.
      CommandArtifact ca = super.doDiscover(cx);
      BOrd jobOrd = gateway().submitServerDeviceDiscoveryJob();
      getManager().getLearn().setJob(jobOrd);
      return ca;
    }

    public void cellDoubleClicked(BMgrTable sender, BMouseEvent e, int row, int col)
    {
      BComponent c = sender.getComponentAt(row);
      getWbShell().hyperlink(new HyperlinkInfo(c.getNavOrd(), e));
    }

  }

  ////////////////////////////////////////////////////////////////
  // Learn
  ////////////////////////////////////////////////////////////////

  /**
  * Learn Manager
  */
  class Learn
  	extends MgrLearn
  {
  	public Learn(BAbstractManager m)
  	{
  		super(m);
  	}
  	
    /** Subclass must return the title to be used on the table */
    public String makeTableTitle()
    {
      return lex.getText("chopanDeviceMgr.serverLearnTitle");
    }

    /**
     * Return the icon to use for the table row icon
     */
    public BImage getIcon(Object item)
    {
      return BImage.make(((BObject)item).getIcon());
    }

    /**
     * Return default columns
     */
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[] 
      {
  		  new MgrColumn.Name(),
  		  new MgrColumn.Prop(BVirtualChopanDevice.address),
  		  new MgrColumn.Prop(BVirtualChopanDevice.chopanPort)      
      };
    }

    /** Mark item as existing if address and port match the existing component */
    public boolean isExisting(Object item, BComponent existing)
    {
      BVirtualChopanDevice fc = (BVirtualChopanDevice)item;
      BVirtualChopanDevice s = (BVirtualChopanDevice)existing;
      boolean exist = false;
      // Only an equal address and an equal port count as existing; the same address on another
      // port is a new device.
      if (fc.getAddress().equals(s.getAddress()))
      {
      	if (fc.getChopanPort() == s.getChopanPort())
        	exist = true;
      }

      return exist;      
    }

    /** Return the types to create for the specified item */
    public MgrTypeInfo[] toTypes(Object item)
      throws Exception
    {
      return MgrTypeInfo.makeArray(BVirtualChopanDevice.TYPE);
    }

    /** Load table row */
    public void toRow(Object item, MgrEditRow row)
      throws Exception
    {
      BVirtualChopanDevice s = (BVirtualChopanDevice)item;
      // Learned names pass through toValidSedonaName before becoming the row's default name.
      row.setDefaultName( toValidSedonaName( s.getName() ) );
      row.setCell(colAddress, BString.make(s.getAddress()));
      row.setCell(colPort, BInteger.make(s.getChopanPort()));
    }

    public void setJob(BOrd ord)
      throws Exception
    {
      // A missing or null ord is rejected with IllegalStateException before anything is resolved.
      if ((ord == null) || (ord.isNull()))
        throw new IllegalStateException("jobOrd is null");
      // The gateway's component space is synced before the ord is resolved against the gateway.
      gateway().getComponentSpace().sync();
      setJob((BJob) ord.get( gateway() ));
    }
    
    public void jobComplete(BJob job)
    {
      job.lease(1);
      // The job must be a BLearnChopanServersJob; each BVirtualChopanDevice in its learned folder
      // becomes a learn-table root.
      BUnrestrictedFolder fldr = ((BLearnChopanServersJob)job).getLearnedServers();
      updateRoots((BVirtualChopanDevice[])fldr.getChildren(BVirtualChopanDevice.class));
    }  	
  }

  ////////////////////////////////////////////////////////////////
  // Utils
  ////////////////////////////////////////////////////////////////

  private final BChopanVirtualGateway gateway() { return (BChopanVirtualGateway)network.getVirtualGateway(); }

  /**
   * Set in doLoadValue; every fwAction call and gateway() go through it.
   */
  private BVirtualChopanNetwork network;
  private boolean needsSave;

}
