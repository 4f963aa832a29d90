/*
 * Drives the discovery pane of the Sedona point manager: a discovery job or a local file query
 * yields a tree of BSedonaPointEntry rows, which are kept in lastLearn and shown as roots, with
 * columns, icons and expandable children read from each entry. When a learned row is added or
 * matched, toTypes offers the control point types that fit the entry's data type, config and
 * readonly flags. toRow then copies the entry's address, flags and facets into the new row's cells
 * and target point. load runs before these and records the enclosing device in dev.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.point.BNSedonaAction;
import com.tridium.sedonanet.driver.point.BSedonaActionPoint;
import com.tridium.sedonanet.driver.point.BSedonaDiscoverPointsJob;
import com.tridium.sedonanet.driver.point.BSedonaPointEntry;
import com.tridium.sedonanet.driver.point.BSedonaProxyExt;

import java.util.HashMap;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import sedona.Slot;

/**
 * Learn (discovery) support for the Sedona point manager.
 *
 */

class PointLearn
  extends MgrLearn
{
  
////////////////////////////////////////////
// MgrLearn Methods
////////////////////////////////////////////

  public void load(BComponent c)
  {
    // The superclass load runs first, then the parent chain is climbed until a component whose
    // type is BSedonaBaseDevice is found, so the loaded component must sit somewhere beneath such
    // a device.
    super.load(c);
    
    BComplex p = c.getParent();
    while (!p.getType().is(BSedonaBaseDevice.TYPE))
      p = p.getParent();
    dev = (BSedonaBaseDevice)p;
  }
  
  
  public void jobComplete(BJob job)
  {
    // The job is leased before its state and children are read.
    job.lease(1);
    // On success the job's BSedonaPointEntry children become both lastLearn and the displayed
    // roots; on failure the failureMsg slot, when present, is shown in an error dialog; any other
    // end state leaves the pane unchanged.
    if (job.getJobState() == BJobState.success)
    {      
      lastLearn  = (BSedonaPointEntry[])job.getChildren(BSedonaPointEntry.class);
      updateRoots(lastLearn);
    }
    else if (job.getJobState() == BJobState.failed)
    {
      BString msg = (BString)job.get("failureMsg");
      if (msg != null)
        BDialog.error(getManager(), lex.get("ptMgr.learn.err.title"),
                      lex.getText("ptMgr.learn.err.failed"), msg.getString());
    }
  }
  
  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[]
    {
      new MgrColumn.Prop(lex.getText("columnTitle.compName"), BSedonaPointEntry.compName, 1),
      new MgrColumn.Prop(lex.getText("columnTitle.propName"), BSedonaPointEntry.propName, 1),
      new MgrColumn.Prop(lex.getText("columnTitle.address"), BSedonaPointEntry.address, 1),
      new MgrColumn.Prop(lex.getText("columnTitle.readonly"), BSedonaPointEntry.readonly, 5){
        // Component and action entries show a blank readonly cell, so only value slots display
        // their readonly state.
        public final String toDisplayString(Object row, Object cell, Context cx)
        {
          BSedonaPointEntry ent = (BSedonaPointEntry)row;
          if(ent.isComponentEntry())
            return "";
          if(ent.isAction())
            return "";
          return super.toDisplayString(row, cell, cx);
        }
      },
      new MgrColumn.Prop(lex.getText("columnTitle.config"), BSedonaPointEntry.slotFlags, 5){
        public final String toDisplayString(Object row, Object cell, Context cx)
        {
          BSedonaPointEntry ent = (BSedonaPointEntry)row;
          if(ent.isComponentEntry())
            return "";
          if(ent.isAction())
            return "";
          
          // The slotFlags cell text is parsed as an int and tested against the Sedona Slot.CONFIG
          // bit: a value with that bit set shows the config text, any other value the runtime
          // text.
          int slotFlags = Integer.parseInt(cell.toString());
          return ((slotFlags&Slot.CONFIG)!=0)?CONFIG:RUNTIME;
        }
      },
      new MgrColumn.Prop(lex.getText("columnTitle.asStr"), BSedonaPointEntry.slotFlags, 5){
        public final String toDisplayString(Object row, Object cell, Context cx)
        {
          BSedonaPointEntry ent = (BSedonaPointEntry)row;
          int sedonaDataId = ent.getDataType();
          // Only data types 8 and 101 show the as-string or as-buffer text; every other data type
          // leaves this cell empty.
          if (sedonaDataId == 8 ||
                  sedonaDataId == 101)
          {
            return ent.isAsStr()?lex.getText("asStr"):lex.getText("asBuf");
          }
          
          return "";
        }
      }
    };
  }
  
  /**
   * Does row have any children?
   */
  public boolean hasChildren(Object row)
  {
    BSedonaPointEntry ele = (BSedonaPointEntry)row;
    return ele.hasChildren();
  }
  
  /**
   * Does row have collapse/expander controls?
   */
  public boolean isDepthExpandable(int depth)
  {
    // Every depth gets expander controls; hasChildren decides whether a given row actually has
    // anything to expand.
    return true;
  }
  
  /**
   * Returns the children of the row.
   */
  public Object[] getChildren(Object row)
  {
    BSedonaPointEntry parent = (BSedonaPointEntry)row;
    BSedonaPointEntry[] children = parent.getChildren();
    // A null child array is turned into an empty one, so the tree always receives an array.
    if(children==null)
      return new Object[0];
    return children;
  }

  /**
   *
   * @returns icon to be used for given row element
   */
  public BImage getIcon(Object row)
  {
    BSedonaPointEntry ent = (BSedonaPointEntry)row;
    if(ent.isComponentEntry())
      return ComponentIcon;
    if(ent.isAction())
      return ActionIcon;

    // Components and actions already have their own icons; value entries use the data type: 1
    // gives the boolean icon, 2 through 7 the numeric icon, and any other value the string icon.
    switch(ent.getDataType())
    {
      case 1:   return BooleanElementIcon;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7: return FloatElementIcon;
      default:                                         return StringElementIcon;
    }
  }

////////////////////////////////////////////
// MgrLearn Discover Functions
////////////////////////////////////////////
  
  protected void localDiscovery(BOrd query)
  throws Exception
  {
    // Entries are read from the file the query names through the discovery job's static helper,
    // with no job involved, then trimmed to a typed array and shown as roots just as a successful
    // job's results would be.
    Array list = new Array(BSedonaPointEntry.class);
    list.add( BSedonaDiscoverPointsJob.discoverFromFile(null, query) );
    lastLearn = (BSedonaPointEntry[])list.trim();
    updateRoots(lastLearn);
  }
  
  
  /**
   *
   * @param row BSedonaPointEntry learn row to be used in matching operation.
   * @returns array of MgrTypeInfo objects representing the types available to match/add with
   */
  public MgrTypeInfo[] toTypes(Object row)
    throws Exception
  {
    BSedonaPointEntry ent = (BSedonaPointEntry)row;
    // Component entries cannot become points, so no types are offered; an action entry offers only
    // a BSedonaActionPoint built for its data type.
    if (ent.isComponentEntry())
      return new MgrTypeInfo[0];
    if(ent.isAction())
      return new MgrTypeInfo[]{ MgrTypeInfo.make( new BSedonaActionPoint( ent.getDataType() ) ) };
      
    int sedonaDataId = ent.getDataType();
    boolean config = ent.isConfig();
    boolean readonly = ent.getReadonly();
    
    Array types = new Array(MgrTypeInfo.class);
    // Candidate types are listed preferred first: type 1 gives boolean then enum; types 2 to 5 add
    // enum and, with no break, continue into the numeric case; 6 and 7 give numeric only; any
    // other type gives string. Example: a writable config entry of type 3 yields enum writable,
    // enum point, numeric writable, numeric point.
    switch (sedonaDataId)
    {
      case 1:
      {
        add(types, PointModel.BOOLEAN_WRITABLE, PointModel.BOOLEAN_POINT, config, readonly);
        add(types, PointModel.ENUM_WRITABLE, PointModel.ENUM_POINT, config, readonly);
        break;
      }
      case 2:
      case 3:
      case 4:
      case 5:
      {
        add(types, PointModel.ENUM_WRITABLE, PointModel.ENUM_POINT, config, readonly);
      }
      case 6:
      case 7:
      {
        add(types, PointModel.NUMERIC_WRITABLE, PointModel.NUMERIC_POINT, config, readonly);
        break;
      }
      default:
      {
        add(types, PointModel.STRING_WRITABLE, PointModel.STRING_POINT, config, readonly);
        break;
      }
    }//switch
    return (MgrTypeInfo[])types.trim();
  }

  /**
   * Config slots list the writable type before the read-only one, runtime slots list the read-only
   * one first, and readonly slots get only the read-only type; e.g. a writable runtime slot adds r
   * then w.
   */
  private final void add(Array a, MgrTypeInfo w, MgrTypeInfo r, boolean config, boolean readonly)
  {
    if (config)
    {
      if (!readonly) a.add(w);
      a.add(r);
    }
    else
    {
      a.add(r);
      if (!readonly) a.add(w);
    }
  }
  
  public void toRow(Object lrow, MgrEditRow row)
    throws Exception
  {
    BSedonaPointEntry src = (BSedonaPointEntry)lrow;
    // The default name is the entry's proxy name escaped for use as a slot name; the address,
    // config flag, data type and as-string flag go into the manager's columns for every target
    // kind.
    BSedonaPointManager cm = (BSedonaPointManager)row.getManager();
    String name = src.getDefaultProxyName();
    row.setDefaultName(SlotPath.escape(name));
    
    row.setCell(cm.colAddress, BString.make(src.getAddress()));
    row.setCell(cm.colConfig,BBoolean.make(src.isConfig()));
    row.setCell(cm.colTypeId,BInteger.make(src.getDataType()));
    row.setCell(cm.colAsStr,BBoolean.make(src.isAsStr()));
    
    if (row.getTarget() instanceof BSedonaActionPoint)
    {
      // set the point up as an action
      BSedonaActionPoint  ap = (BSedonaActionPoint)row.getTarget();
      int sedonaDataId = src.getDataType();
      BNSedonaAction action = new BNSedonaAction( BNSedonaAction.getValueType( sedonaDataId ) );
      // The action slot is named by the text after the last dot of the proxy name, e.g. a.b.set
      // gives set; a name with no dot is used whole, since lastIndexOf returns -1 and the
      // substring starts at 0.
      ap.add(name.substring(name.lastIndexOf(".")+1), action, null);
    }
    else
    {
      // setup regular point
      BControlPoint      p = (BControlPoint)row.getTarget();
      // Other targets are cast to BControlPoint with a BSedonaProxyExt proxy extension, whose
      // config flag is copied from the entry.
      BSedonaProxyExt   bx = (BSedonaProxyExt)p.getProxyExt();
      bx.setConfig(src.isConfig());
      
      BFacets fc = src.getFacets();
      // The raw device facets are kept in their own column, apart from the point facets derived
      // from them below.
      row.setCell(cm.colDeviceFacets, fc);
      
      // merge the learned facets into the facets already in the row
      BFacets existing = (BFacets)row.getCell(cm.colFacets);
      BFacets learned  = getPointFacets(fc, p.getType(), src);
      row.setCell( cm.colFacets, BFacets.make(existing, learned) );
    }
    
  }

  /**
   * Translates device facets into facets for the chosen point type: boolean points keep trueText
   * and falseText, numeric points copy min, max, radix and precision and store unit under the key
   * units, and point types not tested here get empty facets.
   */
  private static final BFacets getPointFacets(BFacets fc, javax.baja.sys.Type ptType, BSedonaPointEntry ele)
  {
    HashMap m = new HashMap();
    
    int sedonaDataId = ele.getDataType();
    
    if (ptType.is(BBooleanPoint.TYPE))
    {
      BObject trueT = fc.get("trueText");
      if (trueT!=null) m.put("trueText", trueT);
      BObject falseT = fc.get("falseText");
      if (falseT!=null) m.put("falseText", falseT);
    }
    else if (ptType.is(BEnumPoint.TYPE))
    {
      switch (sedonaDataId)
      {
        // For a type-1 entry shown as an enum, the range pairs the ordinals of SEDONA_BOOL_RANGE
        // by position with false, true and null texts; each lexicon default is replaced by the
        // device's falseText, trueText or nullText when that facet is present.
        case 1:
        {
          int[] range = BSedonaProxyExt.SEDONA_BOOL_RANGE.getOrdinals();
          String[] texts = { SEDONA_BOOL_FALSE, SEDONA_BOOL_TRUE, SEDONA_BOOL_NULL };
          BObject latestFalseT = fc.get("falseText");
          if (latestFalseT!=null) texts[0] = latestFalseT.toString();
          BObject latestTrueT = fc.get("trueText");
          if (latestTrueT!=null) texts[1] = latestTrueT.toString();
          BObject latestNullT = fc.get("nullText");
          if (latestNullT != null) texts[2] = latestNullT.toString();

          BEnumRange bRange = BEnumRange.make( range, texts );
          m.put("range", bRange );
          break;
        }
        default:
        {
          // Enums on other data types copy min, max, radix and range, again renaming unit to
          // units.
          BObject min = fc.get("min");
          if (min!=null) m.put("min", min);
          BObject max = fc.get("max");
          if (max!=null) m.put("max", max);
          BObject unit = fc.get("unit");
          if (unit!=null) m.put("units", unit);
          BObject radix = fc.get("radix");
          if (radix!=null) m.put("radix", radix);
          BObject rang = fc.get("range");
          if (rang!=null) m.put("range", rang);
        }
      }
    }
    else if (ptType.is(BNumericPoint.TYPE))
    {
      BObject min = fc.get("min");
      if (min!=null) m.put("min", min);
      BObject max = fc.get("max");
      if (max!=null) m.put("max", max);
      BObject unit = fc.get("unit");
      if (unit!=null) m.put("units", unit);
      BObject radix = fc.get("radix");
      if (radix!=null) m.put("radix", radix);
      BObject prec = fc.get("precision");
      if (prec!=null) m.put("precision", prec);
    }
    return BFacets.make(m);
  }
  
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  PointLearn(BSedonaPointManager manager)
  {
    super(manager);
  }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  static Lexicon lex = BSedonaPointManager.lex;
  /**
   * Display texts for the config column and default boolean texts, read once from the manager's
   * lexicon when the class loads.
   */
  static String CONFIG  = lex.getText("config");
  static String RUNTIME = lex.getText("runtime");
  private static final String SEDONA_BOOL_FALSE = lex.getText("sedonaBool.false");
  private static final String SEDONA_BOOL_TRUE = lex.getText("sedonaBool.true");
  private static final String SEDONA_BOOL_NULL = lex.getText("sedonaBool.null");
  
  /**
   * Row icons shared by all instances, created when the class loads.
   */
  static BImage FloatElementIcon   = BImage.make("module://icons/x16/statusNumeric.png");
  static BImage BooleanElementIcon = BImage.make("module://icons/x16/statusBoolean.png");
  static BImage StringElementIcon  = BImage.make("module://icons/x16/statusString.png");
  static BImage ActionIcon  = BImage.make("module://icons/x16/action.png");
  static BImage ComponentIcon  = BImage.make("module://nsedona/com/tridium/nsedona/ui/icons/object.png");
  
  /**
   * Enclosing device located by load.
   */
  BSedonaBaseDevice   dev;
  /**
   * Entries from the last successful job or local discovery, also used as the learn table roots.
   */
  BSedonaPointEntry[] lastLearn;

}
