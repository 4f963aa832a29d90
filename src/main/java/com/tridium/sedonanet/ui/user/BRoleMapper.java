/*
 * Shows users as rows against roles as columns, and clicking a role cell toggles whether that user
 * holds the role; commit then returns the resulting user-to-role-name sets. Both constructors
 * build a map from username to a set of role names and call init, which puts a BTable driven by
 * Model, Controller and Renderer at the centre of the pane. Controller passes each released cell
 * to Model.update, which edits the shared mappings and refreshes the table. setSuperuser is called
 * after construction: it moves that user to the first row and gives it an empty set, and its row
 * stays locked from then on.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.sedonanet.user.BSedonaRole;
import com.tridium.sedonanet.user.BSedonaUser;
import com.tridium.ui.theme.Theme;
import com.tridium.util.backport.Arrays;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;

public final class BRoleMapper
    extends BEdgePane
{
////////////////////////////////////////////////////////////////
// Inner Classes
////////////////////////////////////////////////////////////////

  class Renderer
    extends TableCellRenderer
  {
    /**
     * Gives the superuser row the control shadow colour. If superuser was never set it is null,
     * equals returns false, and every row keeps the normal background.
     */
    public BBrush getBackground(Cell cell)
    {
      Model model = (Model) getModel();
      Object username = model.getValueAt(cell.row, 0);
      if (username.equals(superuser)) return Theme.widget().getControlShadow();
      return super.getBackground(cell);      
    }

    /**
     * The selection colours match the normal ones, so clicking to toggle a role does not leave the
     * row highlighted.
     */
    public BBrush getSelectionForeground(Cell cell)
    {
      return getForeground(cell);      
    }

    public BBrush getSelectionBackground(Cell cell)
    {
      return getBackground(cell);      
    }
    
    /**
     * Role columns, including the superuser column, draw only a centred check or blank icon
     * instead of text. The vertical offset assumes a 16 px icon height.
     */
    public void paintCell(Graphics g, Cell cell)
    {
      Model m = (Model) getModel();
      if (!m.isRoleColumn(cell.column))
      {
        super.paintCell(g, cell);
        return;
      }
      
      paintCellBackground(g, cell);
      
      BImage icon = BImage.make(Empty);      
      if (m.getValueAt(cell.row, cell.column).equals(Boolean.TRUE))
        icon = BImage.make(SelectedRole);
      
      g.drawImage(icon, (cell.width - icon.getWidth()) / 2, 
        (cell.height - 16.0d) / 2);
    }

    public double getPreferredCellWidth(Cell cell)
    {
      if (((Model) getModel()).isRoleColumn(cell.column))
        return 20d;
      return super.getPreferredCellWidth(cell);
    }
    
  }


  class Model
    extends TableModel
  {
    /**
     * Sorts the arrays held in the fields in place, so the row and column order is alphabetical by
     * username and by role name.
     */
    public Model()
    {
      // Sort show users and roles in display order
      Arrays.sort(showUsers, new Comparator() {
        public int compare(Object lhs, Object rhs)
        { return ((String) lhs).compareTo((String) rhs); }
      });
      Arrays.sort(roles, new Comparator() {
        public int compare(Object lhs, Object rhs)
        { return ((BSedonaRole) lhs).getRoleName().compareTo(((BSedonaRole) rhs).getRoleName()); }
      });
    }

    public BImage getRowIcon(int row)
    {
      if (showUsers[row].equals(superuser))
        return BImage.make(BIcon.make(BSedonaUser.Icon, BIcon.std("badges/lock.png")));
      else
        return BImage.make(BSedonaUser.Icon);    
    }

    public int getRowCount()
    {
      return showUsers.length;
    }

    /**
     * Columns are the username, one per role, the superuser column and a trailing blank column.
     * For example, 3 roles give 6 columns: 0 is the name, 1 to 3 are roles, 4 is superuser and 5
     * is blank.
     */
    public int getColumnCount()
    {
      return 1 + roles.length + 1 + 1;
    }

    public Object getValueAt(int row, int col)
    {
      if (col == 0)
        return showUsers[row];
      else if (isRoleColumn(col))
      {
        if (isSuperuserColumn(col))
          return new Boolean(showUsers[row].equals(superuser));
        else
          return new Boolean(((Set) mappings.get(showUsers[row])).contains(roles[col-1].getRoleName()));  
      }
      else
        return "";
    }

    public String getColumnName(int col)
    {
      if (col == 0)
      {
        return "";
      }
      else if (isRoleColumn(col))
      {
        if (isSuperuserColumn(col))
          return "device superuser";
        else
          return SlotPath.unescape(roles[col - 1].getRoleName());
      }
      else
      {
        return "";
      }
    }

    /**
     * The range is 1 to count-2, so it includes the superuser column. Callers test
     * isSuperuserColumn separately when they need to tell the two apart.
     */
    public boolean isRoleColumn(int col)
    {
      return col > 0 && col < getColumnCount() - 1;
    }

    public boolean isSuperuserColumn(int col)
    {
      return col == getColumnCount() - 2;
    }
    
    /**
     * Toggles the role name in the user's own set. Because that set is the one held in mappings,
     * commit sees the change directly.
     */
    public void update(int row, int col)
    {
      // No changing the superuser row or the superuser column
      if (showUsers[row].equals(superuser) || isSuperuserColumn(col)) return;
      if (isRoleColumn(col))
      {
        String roleName = roles[col - 1].getRoleName();
        Set set = (Set) mappings.get(showUsers[row]);
        if (set.contains(roleName))
          set.remove(roleName);
        else
          set.add(roleName);
        updateTable();
      }
    }

  }


  class Controller
    extends TableController
  {
    /**
     * The base release handling runs first, then the cell under the release is toggled.
     */
    protected void cellReleased(BMouseEvent event, int row, int col)
    {
      super.cellReleased(event, row, col);
      ((Model) getModel()).update(row, col);
    }    
  }


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private String[] showUsers;
  private BSedonaRole[] roles;
  /**
   * Maps username to a Set of role-name strings. init copies the map, but the sets inside it are
   * the caller's own objects.
   */
  private HashMap mappings;
  private BTable table;
  private String superuser;

  private static final BIcon Empty = BIcon.std("blank.png");
  private static final BIcon SelectedRole = BIcon.std("check.png");


////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BRoleMapper()
  {
  }

  public BRoleMapper(String username, BSedonaRole[] roles, Set myroles)
  {
    HashMap mappings = new HashMap();
    mappings.put(username, myroles);
    // The myroles set itself becomes this user's entry, so toggles change it.
    init(new String[] { username }, roles, mappings);
  }

  public BRoleMapper(BSedonaUser[] users, BSedonaRole[] roles, Map mappings)
  {
    String[] usernames = new String[users.length];
    for (int i = 0; i < users.length; i++)
    {
      usernames[i] = users[i].getName();
      // Adds an empty set to the caller's map for each user that has none, so getValueAt never
      // meets a missing entry.
      if (mappings.get(usernames[i]) == null)
        mappings.put(usernames[i], new HashSet());
    }
    init(usernames, roles, mappings);
  }


////////////////////////////////////////////////////////////////
// Init
////////////////////////////////////////////////////////////////

  private void init(String[] users, BSedonaRole[] roles, Map mappings)
  {
    this.showUsers = users;
    this.roles = roles;
    this.mappings = new HashMap();
    for (int i = 0; i < users.length; i++)
      this.mappings.put(users[i], mappings.get(users[i]));

    table = new BTable();
    table.setModel(new Model());
    table.setController(new Controller());
    table.setCellRenderer(new Renderer());
    BConstrainedPane constrained = new BConstrainedPane(new BBorderPane(table, BBorder.inset, 
      BInsets.NULL));
    constrained.setMaxWidth(500.0);
    constrained.setMaxHeight(350.0);
    setCenter(constrained);
  }
  
  public final void setSuperuser(String username)
  {
    this.superuser = username;
    Array users = new Array(String.class);
    users.add(username);
    for (int i = 0; i < showUsers.length; i++)
      if (!showUsers[i].equals(username))
        users.add(showUsers[i]);
    // Rebuilds the row order with the superuser first. Model reads the field on every call, so it
    // sees the new array.
    showUsers = (String[]) users.trim();
    // Replaces any roles the superuser had with an empty set. update refuses edits on that row, so
    // commit never returns the superuser.
    mappings.put(username, new HashSet());
  }
  
  /**
   * Returns fresh copies of the sets and skips users with no roles. For example, users a {admin}
   * and b {} give {a=[admin]}.
   */
  public final HashMap commit()
  {
    HashMap map = new HashMap();
    for (int i = 0; i < showUsers.length; i++)
    {
      Set s = (Set) mappings.get(showUsers[i]);
      if (!s.isEmpty())
        map.put(showUsers[i], new HashSet(s));
    }
    return map;
  }
  

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public final Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BRoleMapper.class);
  
}
