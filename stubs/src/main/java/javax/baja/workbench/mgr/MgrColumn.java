// Stand-in for Niagara's javax.baja.workbench.mgr.MgrColumn: a column of a manager's table: what a
// row shows, what an edit row loads and saves, and the editor of its cell; editable with flag
// EDITABLE.
package javax.baja.workbench.mgr;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class MgrColumn
{
  public static final int EDITABLE = 1;
  public static final int UNSEEN = 2;

  public MgrColumn(String displayName) { this(displayName, 0); }

  public MgrColumn(String displayName, int flags)
  {
    this.displayName = displayName;
    this.flags = flags;
  }

  public String getDisplayName() { return displayName; }
  public String getDisplayName(Context cx) { return getDisplayName(); }
  public int getFlags() { return flags; }
  public boolean isEditable() { return (flags & EDITABLE) != 0; }

  /** The row's value in this column */
  public Object get(Object row) { return null; }

  public String toDisplayString(Object row, Object value, Context cx)
  {
    if (value == null) return "";
    return value instanceof BObject ? ((BObject)value).toString(cx) : value.toString();
  }

  /** The cell of the edit row, from its target */
  public BValue load(MgrEditRow row)
  {
    Object v = get(row.getTarget());
    return v instanceof BValue ? ((BValue)v).newCopy(true) : null;
  }

  /** Save the cell into the edit row's target */
  public void save(MgrEditRow row, BValue value, Context cx) { }

  /** An editor of the column's cell of the rows: a field editor of the first row's cell */
  public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor editor)
  {
    BValue v = rows[0].getCell(col);
    if (v == null) return null;
    if (editor == null) editor = BWbFieldEditor.makeFor(v);
    editor.loadValue(v);
    return editor;
  }

  public void fromEditor(MgrEditRow[] rows, int col, BWbEditor editor)
    throws Exception
  {
    fromFieldEditor(rows, col, editor, null);
  }

  /** The editor's value into the column's cell of each row */
  public void fromFieldEditor(MgrEditRow[] rows, int col, BWbEditor editor, Context cx)
    throws Exception
  {
    BValue v = (BValue)editor.saveValue(cx);
    for (int i = 0; i < rows.length; i++) rows[i].setCell(col, v.newCopy(true));
  }

  public String toString() { return displayName; }

////////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////////

  /** The component's name, shown unescaped; saving names the edit row with the escaped text */
  public static class Name extends MgrColumn
  {
    public Name() { this(EDITABLE); }
    public Name(int flags) { super("Name", flags); }

    public Object get(Object row) { return SlotPath.unescape(((BComplex)row).getName()); }
    public BValue load(MgrEditRow row) { return BString.make(row.getName() == null ? "" : SlotPath.unescape(row.getName())); }
    public void save(MgrEditRow row, BValue value, Context cx) { row.setName(SlotPath.escape(value.toString())); }
  }

  /** The component's type */
  public static class Type extends MgrColumn
  {
    public Type() { this(0); }
    public Type(int flags) { super("Type", flags); }

    public Object get(Object row) { return ((BObject)row).getType().getDisplayName(null); }
  }

  /** The component's slot path */
  public static class Path extends MgrColumn
  {
    public Path() { this(0); }
    public Path(int flags) { super("Path", flags); }

    public Object get(Object row) { return ((BComplex)row).toPathString(); }
  }

  /** The component as text */
  public static class ToString extends MgrColumn
  {
    public ToString(String title, int flags) { super(title, flags); }

    public Object get(Object row) { return row.toString(); }
  }

  /** A property reached through a path of properties from the row */
  public static class PropPath extends MgrColumn
  {
    public PropPath(Property[] props, int flags) { this(props[props.length-1].getName(), props, flags); }

    public PropPath(String title, Property[] props, int flags)
    {
      super(title, flags);
      this.props = props;
    }

    /** The complex holding the last property, or null */
    private BComplex holder(Object row)
    {
      Object c = row;
      for (int i = 0; i < props.length - 1 && c != null; i++)
        c = c instanceof BComplex && ((BComplex)c).getProperty(props[i].getName()) != null ? ((BComplex)c).get(props[i].getName()) : null;
      return c instanceof BComplex && ((BComplex)c).getProperty(props[props.length-1].getName()) != null ? (BComplex)c : null;
    }

    public Object get(Object row)
    {
      BComplex c = holder(row);
      return c == null ? null : c.get(props[props.length-1].getName());
    }

    /** The value's text in the context of the property's facets */
    public String toDisplayString(Object row, Object value, Context cx)
    {
      return value instanceof BObject ? ((BObject)value).toString(props[props.length-1].getFacets()) : super.toDisplayString(row, value, cx);
    }

    /** The editor the property's facets name, else the first row's cell's */
    public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor editor)
    {
      BValue v = rows[0].getCell(col);
      if (v == null) return null;
      return super.toEditor(rows, col, editor != null ? editor : BWbFieldEditor.makeFor(v, props[props.length-1].getFacets()));
    }

    public void save(MgrEditRow row, BValue value, Context cx)
    {
      BComplex c = holder(row.getTarget());
      if (c != null) c.set(props[props.length-1].getName(), value.newCopy(true), cx);
    }

    final Property[] props;
  }

  /** A property of the row */
  public static class Prop extends PropPath
  {
    public Prop(Property prop) { this(prop, 0); }
    public Prop(Property prop, int flags) { super(new Property[] { prop }, flags); }
    public Prop(String title, Property prop, int flags) { super(title, new Property[] { prop }, flags); }
  }

  private final String displayName;
  private final int flags;
}
