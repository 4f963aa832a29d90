/*
 * Shows each device of a Sedona network as a tree of its users and their roles, and lets that tree
 * be edited, checked and written back to the devices. The Model holds one ExtNode root per device.
 * Each ExtNode keeps a map from user name to a set of role names, and rebuilds sorted UserNode
 * children from it; each UserNode rebuilds RoleNode children from its set. Edits change that map
 * and call rebuildChildren, which marks nodes modified. ExtNode.setModified fires usersModified,
 * which is linked to the validate action, so changes trigger revalidation. Validation regenerates
 * ErrorNode children, and save refuses to write while any error node exists.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.nsedona.ui.user.BGroupPermissionsFE;
import com.tridium.nsedona.ui.user.BProvPermissionsFE;
import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.BSedonaBaseNetwork;
import com.tridium.sedonanet.user.BSedonaRole;
import com.tridium.sedonanet.user.BSedonaRoleService;
import com.tridium.sedonanet.user.BSedonaUser;
import com.tridium.sedonanet.user.BSedonaUserService;
import com.tridium.sedonanet.user.BSedonaUsersExt;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableNode;
import javax.baja.ui.treetable.TreeTableSelection;
import javax.baja.util.Array;
import javax.baja.workbench.CannotSaveException;

/**  
 * BUserTable is the table for viewing and managing the users and roles
 * of the devices in a Sedona network.
 *
 */
public final class BUserTable extends BTreeTable
{
  /**
   * Target of the usersModified link made in the network constructor; invoking it runs doValidate.
   */
  public static final Action validate = newAction(0, null);
  public static final Topic usersModified = newTopic(0, null);
  public static final Type TYPE = Sys.loadType(BUserTable.class);

  public void validate() { invoke(validate, null, null); }
  public void fireUsersModified(BValue event) { fire(usersModified, event, null); }

  @Override
  public Type getType() { return TYPE; }

  public UserSelection getUserSelection() { return (UserSelection)getSelection(); }

  /**
   * Expands each root and its descendants down to depth levels; for depth 2 each root is expanded,
   * then each child is expanded with depth 1 and recursion stops there.
   */
  final void expandToDepth(int depth)
  {
    if (depth == 0) return;

    for (int i = 0; i<getTreeTableModel().getRootCount(); ++i)
      expand(getTreeTableModel().getRoot(i), depth);
  }

  private final void expand(TreeTableNode n, int depth)
  {
    n.setExpanded(true);
    // A node reached with depth 1 is expanded but its children are not; a negative depth never
    // reaches zero here, so recursion runs to the leaves.
    if (depth-1 == 0) return;

    for (int i = 0; i<n.getChildCount(); ++i)
      expand(n.getChild(i), depth-1);
  }

  /**
   * Flags are cleared only after every root has saved, so if one device throws, no root's modified
   * flags are cleared, including roots already written.
   */
  public void save() throws Exception
  {
    validate();
    for (int i = 0; i<model.getRootCount(); ++i)
      ((Node)model.getRoot(i)).save();
    for (int i = 0; i<model.getRootCount(); ++i)
      ((Node)model.getRoot(i)).clearModified();

    model.updateTreeTable(true);
  }

  public void doValidate()
  {
    // User and role nodes look up names in both services during validation, so both are leased
    // first.
    userService.lease();
    roleService.lease();

    try
    {
      for (int i = 0; i<model.getRootCount(); ++i)
        ((Node)model.getRoot(i)).validate();
    }
    finally
    {
      // Runs even if a node throws, so error nodes added up to that point are still shown.
      model.updateTreeTable(true);
    }
  }

  /**
   * Leaves the services, model and selection null; only the network constructor sets them.
   */
  public BUserTable()
  {
  }

  public BUserTable(BSedonaBaseNetwork net)
  {
    // Both services are resolved by ORD relative to the network.
    userService = (BSedonaUserService)
      BOrd.make("service:sedonanet:SedonaUserService").get(net);
    roleService = (BSedonaRoleService)
      BOrd.make("service:sedonanet:SedonaRoleService").get(net);


    // The model is attached before load, because RoleNode constructors run during load and reach
    // roleService through getTable().
    setModel(model = new Model());
    model.load(net);

    setSelection(sel = new UserSelection());
    // Each usersModified event now invokes validate on this same table.
    linkTo(this, usersModified, validate);
  }

  private BSedonaUserService userService;
  private BSedonaRoleService roleService;

  private Model model;
  private UserSelection sel;

////////////////////////////////////////////////////////////////
// Selection
////////////////////////////////////////////////////////////////

  public static final class UserSelection
    extends TreeTableSelection
  {
    /**
     * True only when at least one row is selected and every selected row maps to an ExtNode.
     */
    public final boolean onlyDevicesSelected()
    {
      if (getRowCount() == 0) return false;

      ExtNode[] nodes = getSelectedExts();
      return nodes.length > 0 &&
             nodes.length == getSelection().getRowCount();
    }

    public final boolean onlyUsersSelected()
    {
      if (getRowCount() == 0) return false;

      UserNode[] nodes = getSelectedUsers();
      return nodes.length > 0 && nodes.length == getRowCount();
    }

    public final ExtNode[] getSelectedExts()
    {
      // The Array was built with the node class, so trim yields an array of that type and the cast
      // holds.
      return (ExtNode[])filterSelection(ExtNode.class).trim();
    }

    public final UserNode[] getSelectedUsers()
    {
      return (UserNode[])filterSelection(UserNode.class).trim();
    }

    /**
     * Each device removes its selected users and roles from its own map, then the table is
     * refreshed once.
     */
    public final void deleteSelected()
    {
      TreeTableModel m = getTreeTableModel();
      for(int i = 0; i<m.getRootCount(); ++i)
        ((ExtNode)m.getRoot(i)).deleteSelectedChildren();
      m.updateTreeTable(true);
    }

    /**
     * Maps each selected row to its node and keeps those that are instances of c, in row order.
     */
    private final Array filterSelection(Class c)
    {
      TreeTableModel m = getTreeTableModel();
      Array results = new Array(c);
      int[] rows = getSelection().getRows();

      for(int i = 0; i<rows.length; ++i)
      {
        TreeTableNode n = m.rowToNode(rows[i]);
        if (c.isInstance(n))
          results.add(n);
      }
      return results;
    }

    /**
     * copyRoot is reset first so a false result never leaves an earlier root behind. Two users
     * under one device give copyRoot = that device; users from two devices return false with
     * copyRoot null.
     */
    public final boolean isCopyableSelection()
    {
      boolean singleRow = getRowCount() == 1;
      copyRoot = null;

      // only copy roles if selected users all have same parent
      if (!onlyUsersSelected()) return false;

      UserNode[] unodes = getSelectedUsers();
      // onlyUsersSelected has already ensured at least one user, so index 0 exists.
      ExtNode parent = unodes[0].ext();
      for(int i = 1; i<unodes.length; ++i)
        if (unodes[i].ext() != parent)
          return false;

      copyRoot = parent;
      return true;
    }

    public final ExtNode getCopyRoot() { return copyRoot; }

    private ExtNode copyRoot;
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  class Model
    extends TreeTableModel
  {
    /**
     * One ExtNode is made per device, in getDeviceList order; each constructor loads that device's
     * users extension.
     */
    public void load(BSedonaBaseNetwork net)
    {
      BSedonaBaseDevice[] children = net.getDeviceList();
      devices = new ExtNode[children.length];
      for(int i = 0; i<devices.length; ++i)
      {
        ExtNode node = new ExtNode(this, children[i]);
        devices[i] = node;
      }
    }

    public int getRootCount()
    {
      return devices.length;
    }

    public TreeTableNode getRoot(int index)
    {
      return devices[index];
    }

    /**
     * Only RoleNode fills columns 1 and 2; other nodes return empty strings there.
     */
    public int getColumnCount()
    {
      return 3;
    }

    public String getColumnName(int i)
    {
      switch(i) {
        case 0:
          return "Name";
        case 1:
          return "Permission Bits";
        case 2:
          return "Provisioning Bits";
      }
      // An index outside 0 to 2 gets an empty column name.
      return "";
    }

    ExtNode[] devices;
  }

  /**
   * Error nodes are listed before regular child nodes; with one error and two nodes, index 0 is
   * the error and indexes 1 and 2 are nodes[0] and nodes[1].
   */
  abstract static class Node
    extends TreeTableNode
  {
    public final BSedonaUserService userService()
    {
      return ((BUserTable)getTable()).userService;
    }

    public final BSedonaRoleService roleService()
    {
      return ((BUserTable)getTable()).roleService;
    }

    public final int getChildCount()
    {
      return errors.size() + nodes.size();
    }

    public final TreeTableNode getChild(int index)
    {
      if (index < errors.size())
        return (TreeTableNode)errors.get(index);
      else
        return (TreeTableNode)nodes.get(index - errors.size());
    }


    protected abstract BIcon _getIcon();

    /**
     * The error badge appears when this node or any descendant has errors, and the image is
     * highlighted while the node is modified.
     */
    public final BImage getIcon()
    {
      BIcon icon = _getIcon();
      if (hasErrors())
        icon = BIcon.make(icon, BIcon.std("badges/error.png"));

      BImage i = BImage.make(icon);
      return isModified ? i.getHighlightedImage() : i;
    }

    /**
     * Recurses only through nodes, since error nodes are checked by count.
     */
    public boolean hasErrors()
    {
      for(int i = 0; i<nodes.size(); ++i)
        if ( ((Node)nodes.get(i)).hasErrors())
          return true;
      return errors.size() > 0;
    }

    public Object getValueAt(int col)
    {
      return null;
    }

    /**
     * The search starts at the parent, so an ExtNode's own ext() does not return itself; null
     * comes back when no ancestor is an ExtNode.
     */
    public final ExtNode ext()
    {
      // Find first parent node of type ExtNode
      TreeTableNode p = getParent();
      while (p != null && !(p instanceof ExtNode))
        p = p.getParent();

      return (ExtNode)p;
    }

    /**
     * Old errors are cleared before doValidate adds new ones, and the loop then also visits the
     * new error nodes, whose doValidate does nothing.
     */
    public final void validate()
    {
      errors.clear();
      doValidate();
      for (int i = 0; i<getChildCount(); ++i)
        ((Node)getChild(i)).validate();
    }

    protected void doValidate()
    {
    }

    public void rebuildChildren()
    {
    }

    /**
     * Any error in this node or below raises CannotSaveException before anything is saved;
     * children are saved before the caller's own work.
     */
    public void save() throws Exception
    {
      if (hasErrors())
        throw new CannotSaveException("There are errors in the configuration");
      for (int i = 0; i<getChildCount(); ++i)
        ((Node)getChild(i)).save();
    }

    /**
     * Marks every ancestor too; since ExtNode overrides setModified, any change beneath a device
     * fires usersModified.
     */
    public void setModified()
    {
      isModified = true;
      for (Node p = (Node)getParent(); p != null; p = (Node)p.getParent())
        p.setModified();
    }

    /**
     * Stopping at an unmodified node is enough because setModified always marks every ancestor, so
     * an unmodified node has no modified descendants.
     */
    public void clearModified()
    {
      if (!isModified)
        return;

      for (int i = 0; i<getChildCount(); ++i)
        ((Node)getChild(i)).clearModified();

      isModified = false;
    }

    protected boolean isModified;
    /**
     * Typed Arrays so trim returns arrays of the node class.
     */
    protected Array errors = new Array(ErrorNode.class);
    protected Array nodes = new Array(Node.class);

    public Node(TreeTableNode n)
    {
      super(n);
    }

    public Node(TreeTableModel m)
    {
      super(m);
    }
  }

  /**
   * Leaf node that shows its message in the name column only.
   */
  static class ErrorNode extends Node
  {
    public ErrorNode(TreeTableNode p, String err)
    {
      super(p);
      this.err = err;
    }

    protected BIcon _getIcon()
    {
      return Icon;
    }

    public Object getValueAt(int col)
    {
      switch(col) {
        case 0:  return err;
        default: return "";
      }
    }

    final String err;
    static BIcon Icon = BIcon.std("error.png");
  }

  static class ExtNode extends Node
  {
    /**
     * Loads the device's slots, takes its users extension and leases it before reading the user
     * map.
     */
    public ExtNode(TreeTableModel m, BSedonaBaseDevice device)
    {
      super(m);
      this.device = device;

      device.loadSlots();
      ext = (BSedonaUsersExt)device.getMixIn(BSedonaUsersExt.TYPE);
      ext.lease();

      userToRoles = new HashMap();
      // userToRoles starts empty, so update adds every user from the extension; clearModified then
      // undoes the modified marks this rebuild sets.
      update(ext.userToRoles());

      clearModified();
    }

    protected BIcon _getIcon()
    {
      return device.getIcon();
    }

    public Object getValueAt(int col)
    {
      switch(col) {
        case 0:  return device.getDisplayName(null);
        default: return "";
      }
    }

    public void save() throws Exception
    {
      super.save();
      // super.save runs first so an error stops the save before the map is written; the whole map
      // is sent to the extension.
      ext.setUserMap(userToRoles);
      getModel().updateTreeTable(true);
    }

    /**
     * Returns a new map with a new HashSet per user, so callers can edit it without touching
     * userToRoles.
     */
    public Map getCurrentState()
    {
      HashMap seed = new HashMap();
      Iterator iter = userToRoles.keySet().iterator();
      while (iter.hasNext())
      {
        String key = (String)iter.next();
        Set value = (Set)userToRoles.get(key);
        seed.put(key, new HashSet(value));
      }
      return seed;
    }

    /**
     * Merges a remote map. Local {a:{r1}, b:{r2}} with remote {a:{r1}, c:{r3}} gives a unchanged,
     * b with an empty set, and c:{r3}; a user missing remotely keeps its entry with no roles.
     */
    public void update(Map userToRoles)
    {
      Set existing = new HashSet();

      // Keys are copied to an array so the map can be written while looping.
      String[] keys = (String[])this.userToRoles.keySet().toArray(
                      new String[this.userToRoles.size()]);
      for(int i = 0; i<keys.length; ++i)
      {
        String key = keys[i];
        existing.add(key);

        Set curRoles = (Set)this.userToRoles.get(key);
        Set remoteRoles = (Set)userToRoles.get(key);
        // When the sets differ, the remote set itself is stored, not a copy.
        if (!curRoles.equals(remoteRoles))
          this.userToRoles.put(key, remoteRoles != null ? remoteRoles : new HashSet());
      }

      Set userSet = userToRoles.keySet();
      Iterator iter = userSet.iterator();
      while (iter.hasNext())
      {
        String u = (String)iter.next();
        if (!existing.contains(u))
          this.userToRoles.put(u, userToRoles.get(u));
      }

      rebuildChildren();
    }

    /**
     * With only devices selected, the full state is copied; otherwise the roles of every selected
     * user in the table selection are copied.
     */
    public Map copy()
    {
      UserSelection sel = (UserSelection)getModel().getSelection();

      // copy all current roles
      if (sel.onlyDevicesSelected())
      {
        return getCurrentState();
      }

      // just the roles of the selected users
      HashMap cp = new HashMap();
      UserNode[] nodes = sel.getSelectedUsers();

      for(int i = 0; i<nodes.length; ++i)
        cp.put(nodes[i].username, nodes[i].currentRoles());
      return cp;
    }

    /**
     * Replaces the role sets of the named users and leaves other users as they are; the given sets
     * are stored directly.
     */
    public void paste(Map roles)
    {
      Iterator iter = roles.keySet().iterator();
      while(iter.hasNext())
      {
        String name = (String)iter.next();
        userToRoles.put(name, roles.get(name));
      }
      rebuildChildren();
    }

    /**
     * Empties the map first, so afterwards only the pasted users remain.
     */
    public void pasteSpecial(Map roles)
    {
      userToRoles.clear();
      paste(roles);
    }

    /**
     * nodes holds only UserNodes, so they are copied into a typed array.
     */
    public UserNode[] getUserNodes()
    {
      Array a = new Array(UserNode.class);
      a.addAll(nodes.trim());
      return (UserNode[])a.trim();
    }

    /**
     * A selected user row removes the user entirely; otherwise only the user's selected role rows
     * are removed. Rebuilding happens only when something was removed.
     */
    public void deleteSelectedChildren()
    {
      TreeTableModel m = getModel();
      boolean rebuildRequired = false;

      for(int i = 0; i<getChildCount(); ++i)
      {
        UserNode next = (UserNode)getChild(i);
        // A negative row counts as not selected.
        int row = m.nodeToRow(next);
        if (row < 0 || !m.getSelection().isSelected(row))
        { // iterate down to roles
          int roleCount = next.getChildCount();
          Set roleSet = (Set)userToRoles.get(next.username);

          for(int roleNdx = 0; roleNdx<roleCount; ++roleNdx)
          {
            // error nodes come before the roles
            if (!(next.getChild(roleNdx) instanceof RoleNode))
              continue;

            // remove selected role
            RoleNode rn = (RoleNode)next.getChild(roleNdx);
            row = m.nodeToRow(rn);
            if (row >= 0 && m.getSelection().isSelected(row))
            {
              rebuildRequired = true;
              // roleSet is the live set in the map, so removing from it edits the map directly;
              // the rebuild then drops the RoleNode.
              roleSet.remove(rn.role);
            }
          }
        }
        else
        { // remove the user and its selected roles (all of them)
          rebuildRequired = true;
          userToRoles.remove(next.username);
        }
      }

      if (rebuildRequired)
        rebuildChildren();
    }

    /**
     * Reuses the UserNode of each user still in the map and rebuilds its roles, creates nodes for
     * new users and drops the rest. With nodes a, b and map {a, c}, the sizes match but c is new,
     * so the node is marked modified.
     */
    public void rebuildChildren()
    {
      boolean modified = nodes.size() != userToRoles.size();

      HashMap availables = new HashMap();
      for(int i = 0; i<nodes.size(); ++i)
      {
        UserNode node = (UserNode)nodes.get(i);
        if (userToRoles.containsKey(node.username))
          availables.put(node.username, node);
      }

      Array array = new Array(UserNode.class);
      Iterator iter = userToRoles.keySet().iterator();
      while (iter.hasNext())
      {
        String user = (String)iter.next();
        if (availables.containsKey(user))
        {
          UserNode node = (UserNode)availables.get(user);
          array.add(node);
          node.rebuildChildren();
        }
        else
        {
          array.add(new UserNode(this, user));
          modified = true;
        }
      }

      // Sorting by user name gives a fixed display order, since HashMap iteration order is
      // unspecified.
      nodes = array.sort(new Comparator()
      {
        public final int compare(Object l, Object r)
        {
          UserNode left = (UserNode)l;
          UserNode right = (UserNode)r;
          return left.username.compareTo(right.username);
        }
      });

      if (modified)
          setModified();
    }

    /**
     * Fires on every call, including calls passed up from descendants, so each change causes
     * revalidation through the link.
     */
    public void setModified()
    {
      super.setModified();
      ((BUserTable)getTable()).fireUsersModified(null);
    }

    BSedonaBaseDevice device;
    BSedonaUsersExt ext;
    HashMap userToRoles;
  }

  static class UserNode extends Node
  {
    public UserNode(ExtNode p, String user)
    {
      super(p);
      this.username = user;
      // The parent ExtNode's map must already hold this user, because rebuildChildren reads the
      // user's set through ext().
      rebuildChildren();
    }

    protected BIcon _getIcon()
    {
      return BSedonaUser.Icon;
    }

    public Object getValueAt(int col)
    {
      switch(col) {
        case 0:  return username;
        default: return "";
      }
    }

    public Set currentRoles()
    {
      // getCurrentState already copies the map, and the set is copied again here.
      Set s = (Set)ext().getCurrentState().get(username);
      return new HashSet(s);
    }

    /**
     * null becomes an empty set; the given set is stored in the map directly.
     */
    public void setRoles(Set roles)
    {
      if (roles == null)
        roles = new HashSet();

      ExtNode ext = ext();
      ext.userToRoles.put(username, roles);
      rebuildChildren();
    }

    /**
     * Can add up to three errors: the user has no roles, the user is missing from the user
     * service, or the user name matches the device's credential user name.
     */
    protected void doValidate()
    {
      super.doValidate();
      if (nodes.size() == 0)
        errors.add(new ErrorNode(this, "User has no roles"));

      BSedonaUserService us = userService();
      if (us.getSedonaUser(username) == null)
        errors.add(new ErrorNode(this, username + 
                                       " is no longer in the user service"));

      // if the username is same as in the device's credential
      String deviceSuperUser = ext().device.getCredentials().getUsername();
      if (username.equals(deviceSuperUser))
      {
        errors.add(new ErrorNode(this, 
                                 "Cannot manage a user with the same name as in the device's credentials property"));
      }
    }

    /**
     * Keeps RoleNodes whose role is still in the set and creates the others. With roles {r1, r3}
     * and nodes r1, r2, the sizes match but r2 is gone, so the user is marked modified, and the
     * new r3 node marks itself.
     */
    public void rebuildChildren()
    {
      Set roles = (Set)ext().userToRoles.get(username);
      HashMap availables = new HashMap();
      boolean modified = nodes.size() != roles.size();

      for(int i = 0; i<nodes.size(); ++i)
      {
        RoleNode node = (RoleNode)nodes.get(i);
        if (roles.contains(node.role))
          availables.put(node.role, node);
        else
          modified = true;
      }

      Array array = new Array(RoleNode.class);
      Iterator iter = roles.iterator();
      while (iter.hasNext())
      {
        String role = (String)iter.next();
        if (availables.containsKey(role))
          array.add(availables.get(role));
        else
        {
          RoleNode n = new RoleNode(this, role);
          array.add(n);
          // Marks the new role and all its ancestors, which fires usersModified through the
          // ExtNode.
          n.setModified();
        } 
      }

      nodes = array.sort(new Comparator()
      {
        public final int compare(Object l, Object r)
        {
          RoleNode left = (RoleNode)l;
          RoleNode right = (RoleNode)r;
          return left.role.compareTo(right.role);
        }
      });

      if (modified)
        setModified();
    }

    String username;
  }

  static class RoleNode
    extends Node
  {
    /**
     * A RoleNode is always constructed under a UserNode.
     */
    public UserNode user()
    {
      return (UserNode)getParent();
    }

    /**
     * The display strings are filled once here from the role service; a role that is missing gets
     * empty strings, and they are not refreshed later.
     */
    public RoleNode(UserNode p, String role)
    {
      super(p);
      BSedonaRoleService serv = ((BUserTable)getTable()).roleService;
      this.role = role;
      BSedonaRole r = serv.getSedonaRole(role);
      if (r == null) { perm = prov = ""; return; }  // no longer in the role service: doValidate reports it
      r.loadSlots();
      perm = BGroupPermissionsFE.toDisplay(r.getPermissions());
      prov = BProvPermissionsFE.toDisplay(r.getProvisioning());
    }

    protected BIcon _getIcon()
    {
      return BSedonaRole.Icon;
    }

    public Object getValueAt(int col)
    {
      switch(col) {
        // The role is kept as an escaped slot name and is unescaped only for display.
        case 0:  return SlotPath.unescape(role);
        case 1:  return perm;
        case 2:  return prov;
        default: return "";
      }
    }

    /**
     * Adds an error when the role is no longer found in the role service.
     */
    protected void doValidate()
    {
      super.doValidate();
      BSedonaRoleService rs = roleService();
      if (rs.getSedonaRole(role) == null)
        errors.add(new ErrorNode(this, role + 
                                       " is no longer in the role service"));
    }

    String role;
    String perm;
    String prov;
  }

}
