/*
 * Workbench point manager for Sedona devices: it binds to a point device extension or a point
 * folder, remembers the owning device extension, and supplies its own table model, controller and
 * learn support. The model lists control points, point folders and Sedona action points, and
 * creates action points as plain instances. The columns are built once, in the constructor, and
 * shared with the model. Each property column sends action-point rows to separate hooks, because
 * those rows are not read through the control point's proxy-extension path. Only the address
 * column gives action points real values and editing.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.sedonanet.driver.point.BSedonaActionPoint;
import com.tridium.sedonanet.driver.point.BSedonaPointDeviceExt;
import com.tridium.sedonanet.driver.point.BSedonaPointFolder;
import com.tridium.sedonanet.driver.point.BSedonaProxyExt;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BIPointFolder;
import javax.baja.driver.point.BPointFolder;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BSedonaPointManager
    extends BPointManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaPointManager.class);

  /**
   * Cached owning device extension, filled by doLoadValue or, if still null, lazily by
   * getDeviceExt.
   */
  protected BSedonaPointDeviceExt deviceExt;

  /**
   * Records the device extension before the base load runs. A value that is neither an extension
   * nor a Sedona folder leaves the previous cache untouched. Checked failures are rethrown wrapped
   * in a RuntimeException.
   */
  public void doLoadValue(BObject obj, Context cx)
  {
    try
    {
      if (obj instanceof BSedonaPointDeviceExt)
      {
       deviceExt = (BSedonaPointDeviceExt) obj;
      }
      else if (obj instanceof BSedonaPointFolder)
      {
       // A folder resolves to its own device extension, and the cast requires that to be a Sedona
       // one.
       deviceExt = (BSedonaPointDeviceExt) ((BSedonaPointFolder) obj).getDeviceExt();
      }
      super.doLoadValue(obj, cx);
    }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  BSedonaPointDeviceExt getDeviceExt()
  {
    // Fallback when no load has cached it: the current value must be a BIPointFolder, else the
    // cast throws.
    if (deviceExt == null) deviceExt = (BSedonaPointDeviceExt) ((BIPointFolder)getCurrentValue()).getDeviceExt();
    return deviceExt;
  }

  public BSedonaPointManager()
  {
    // Fills cols, which Model.makeColumns returns as is.
    initColumns();
  }

  protected MgrModel makeModel()
  {
    return new Model(this);
  }
  protected MgrController makeController()
  {
    return new SedonaPointController(this);
  }
  protected MgrLearn makeLearn()
  {
    return new PointLearn(this);
  }
  protected PointLearn getPointLearn()
  {
    // The cast holds because makeLearn always supplies a PointLearn.
    return (PointLearn) getLearn();
  }


  /**
   * Supplies the localized titles of the config and asStr columns.
   */
  static Lexicon lex = Lexicon.make(BSedonaPointManager.class);

  class Model
    extends PointModel
  {
    protected MgrColumn[] makeColumns()
    {
      // Returns the manager's own array, so the model and manager share the same column instances.
      return cols;
    }
    public Type[] getIncludeTypes()
    {
      // Action points are listed alongside control points and folders even though they are not
      // control points.
      return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE, BSedonaActionPoint.TYPE };
    }
    public BComponent newInstance(MgrTypeInfo info) throws Exception
    {
      // action points are used as created, without the default point setup
      BComponent c = info.newInstance();
      // Action points bypass super.newInstance and are returned straight from the type info.
      if (c instanceof BSedonaActionPoint) return c;
      return super.newInstance(info);
    }
    Model(BPointManager mgr)
    {
      super(mgr);
    }
  }

  private final void initColumns()
  {
    colPath = new MgrColumn.Path(2);
    colName = new MgrColumn.Name();
    colType = new MgrColumn.Type();
    colEnabled = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.enabled }, 3);
    colFacets = new PropColumn(new Property[] { BControlPoint.facets }, 3);
    colDeviceFacets = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.deviceFacets }, 3);
    colConversion = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.conversion }, 3);

    colTypeId = new PropColumn(new Property[] { BControlPoint.proxyExt, BSedonaProxyExt.typeId }, 7);
    colConfig  = new PropColumn(lex.getText("columnTitle.config"),  new Property[] { BControlPoint.proxyExt, BSedonaProxyExt.config }, 5);
    colAsStr  = new PropColumn(lex.getText("columnTitle.asStr"),  new Property[] { BControlPoint.proxyExt, BSedonaProxyExt.asStr }, 7);

    colFaultCause = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.faultCause }, 0);
    colReadValue = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.readValue }, 2);
    colWriteValue = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.writeValue }, 2);
    colAddress = new AddressColumn(new Property[] { BControlPoint.proxyExt, BSedonaProxyExt.address }, 1);

    // The tuning policy name is stored slot-path escaped, so the display unescapes it to read as
    // plain text.
    colTPName = new PropColumn(new Property[] { BControlPoint.proxyExt, BProxyExt.tuningPolicyName }, 1)
      {
        public final String toDisplayString(Object item, Object cell, Context cx)
        {
          return SlotPath.unescape(super.toDisplayString(item, cell, cx));
        }
      };
    // Action points have no output to show, so this column gives them an empty string in place of
    // their string form.
    colToString = new MgrColumn.ToString("Out", 0)
    {
      public final Object get(Object item)
      {
        if (item instanceof BSedonaActionPoint)
          return BString.DEFAULT;
        else
          return super.get(item);
      }
    };

    // The array order is the column order of the table.
    cols = new MgrColumn[] { colPath, colName, colType, colToString, colAddress,      colTypeId,colConfig, colAsStr, colEnabled, colFacets, colDeviceFacets, colConversion, colFaultCause, colReadValue, colWriteValue, colTPName  };
  }

  MgrColumn colPath, colName, colType, colEnabled, colFacets, colDeviceFacets, colConversion, colTypeId, colConfig, colAsStr, colFaultCause, colReadValue, colWriteValue, colAddress, colTPName, colToString;
  MgrColumn[] cols;

  /**
   * Property-path column that splits every read, load, save and display between the normal path
   * and the four action-point hooks below.
   */
  static abstract class AbstractPropColumn extends MgrColumn.PropPath
  {
    public AbstractPropColumn(Property[] props, int flags)
    {
      super(props, flags);

    }

    public AbstractPropColumn(String title, Property[] props, int flags)
    {
      super(title, props, flags);

    }


    public abstract Object  getAction(BSedonaActionPoint p);

    public abstract BValue  loadAction(BSedonaActionPoint p);

    public abstract void  saveAction(BSedonaActionPoint p, BValue value, Context cx);

    public abstract String  actionDisplayString(Object item, Object cell, Context cx);

    public Object get(Object item)
    {
      if (item instanceof BSedonaActionPoint)
        return getAction((BSedonaActionPoint) item);
      else
        return super.get(item);
    }
    public BValue load(MgrEditRow row)
    {
      BComponent target = row.getTarget();
      if (target instanceof BSedonaActionPoint)
        return loadAction((BSedonaActionPoint) target);
      else
        return super.load(row);
    }
    public void save(MgrEditRow row, BValue value, Context cx)
    {
      BComponent target = row.getTarget();
      if (target instanceof BSedonaActionPoint)
        saveAction((BSedonaActionPoint) target, value, cx);
      else
        super.save(row, value, cx);
    }



    public String toDisplayString(Object item, Object cell, Context cx)
    {
      if (item instanceof BSedonaActionPoint)
        return actionDisplayString(item, cell, cx);
      else
        return super.toDisplayString(item, cell, cx);
    }

    /**
     * A selection holding any action-point row gets no editor, so those cells stay read-only in
     * this base column.
     */
    public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor editor)
    {
      for (int i = 0; i < rows.length; ++i)
        if (rows[i].getTarget() instanceof BSedonaActionPoint) return null;
      return super.toEditor(rows, col, editor);
    }
  }

  /**
   * General column: action points show blank, load an empty string, and edits to them are dropped.
   */
  static class PropColumn
    extends AbstractPropColumn
  {
    public PropColumn(String name, Property[] p, int flags)
    {
      super(name, p, flags);
    }

    public PropColumn(Property[] p, int flags)
    {
      super(p, flags);
    }


    public  Object  getAction(BSedonaActionPoint p)
    {
      return "";
    }
    public  BValue  loadAction(BSedonaActionPoint p)
    {
      return BString.DEFAULT;
    }
    public  void  saveAction(BSedonaActionPoint p, BValue value, Context cx)
    {
    }
    public  String  actionDisplayString(Object item, Object cell, Context cx)
    {
      return "";
    }


  }

  /**
   * Address column that reads and writes an action point's own address property instead of the
   * proxy-extension address.
   */
  static class AddressColumn
    extends AbstractPropColumn
  {
    public AddressColumn(Property[] p, int flags)
    {
      super(p, flags);
    }

    public  Object  getAction(BSedonaActionPoint p)
    {
      return p.getAddress();
    }
    public  BValue  loadAction(BSedonaActionPoint p)
    {
      return BString.make(p.getAddress());
    }
    public  void  saveAction(BSedonaActionPoint p, BValue value, Context cx)
    {
      // Writes the edited value straight onto the action point's address slot, in the caller's
      // context.
      p.set(BSedonaActionPoint.address, value, cx);
    }
    public  String  actionDisplayString(Object item, Object cell, Context cx)
    {
      // Shows the cell's string form, so a null cell displays as "null".
      return String.valueOf(cell);
    }

    /**
     * Overrides the base rule so action points can be edited. A selection whose first row is an
     * action point must be all action points, and one whose first row is a control point must
     * contain none. Any mix returns null, so no editor appears. A first row of another type skips
     * both checks.
     */
    public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor editor)
    {
      // a selection mixing action points and control points is not editable
      BComponent firstRowTarget = rows[0].getTarget();
      if (firstRowTarget instanceof BSedonaActionPoint)
      {
        for (int i = 1; i < rows.length; i++)
        {
          BComponent nextRowTarget = rows[i].getTarget();
          if (!(nextRowTarget instanceof BSedonaActionPoint))
          {
            return null;
          }
        }
      }
      else if (firstRowTarget instanceof BControlPoint)
      {
        for (int i = 1; i < rows.length; i++)
        {
          BComponent nextRowTarget = rows[i].getTarget();
          if (nextRowTarget instanceof BSedonaActionPoint)
          {
            return null;
          }
        }
      }

      // For an all-action-point selection the editor comes from the first row's cell value,
      // reusing the passed editor when there is one. Other selections go through the base check
      // and the property-path editor.
      if ( rows[0].getTarget() instanceof BSedonaActionPoint)
      {
        BValue val = rows[0].getCell(col);
        if (editor == null)
          editor = BWbFieldEditor.makeFor(val);
        editor.loadValue(val);
        return editor;
      }
      else return  super.toEditor(rows, col, editor);
    }

    public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor)
      throws Exception
    {
      // Action-point rows are written back through fromFieldEditor, matching the field editor
      // built in toEditor. Other rows use the default property-path save.
      if ( rows[0].getTarget() instanceof BSedonaActionPoint)
       fromFieldEditor(rows, col, editor, null);
      else super.fromEditor(rows, col, editor);
    }


  }
}
