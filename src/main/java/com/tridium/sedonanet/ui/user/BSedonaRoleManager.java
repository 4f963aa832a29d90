/*
 * Provides a Workbench manager view that lists BSedonaRole components in a table titled User
 * Roles. makeModel gives the framework an inner Model, which limits both the listed rows and new
 * items to BSedonaRole. The Model defines three columns: the name, plus editable permissions and
 * provisioning properties whose int values are turned into text by the matching field editors'
 * toDisplay helpers.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.nsedona.ui.user.BGroupPermissionsFE;
import com.tridium.nsedona.ui.user.BProvPermissionsFE;
import com.tridium.sedonanet.user.BSedonaRole;

import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BSedonaRoleManager
  extends BAbstractManager
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaRoleManager.class);

  protected MgrModel makeModel()
  {
    return new Model(this);
  }

  class Model
    extends MgrModel
  {
    
    public Type[] getIncludeTypes() { return new Type[]{ BSedonaRole.TYPE }; }
    public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[]{ MgrTypeInfo.make(BSedonaRole.TYPE) }; }
    protected String makeTableTitle() { return "User Roles"; }
    
    protected MgrColumn[] makeColumns() {
      // Both property columns expect the cell value to be a BInteger, and the cast throws
      // otherwise. Only the displayed text is converted; the stored int is saved as edited.
      return new MgrColumn[] {
          new MgrColumn.Name(),
          new MgrColumn.Prop(BSedonaRole.permissions, MgrColumn.EDITABLE)  {
            public final String toDisplayString(Object row, Object value, Context cx) {
              return BGroupPermissionsFE.toDisplay(((BInteger)value).getInt());
            }
          },
          new MgrColumn.Prop(BSedonaRole.provisioning, MgrColumn.EDITABLE)  {
            public final String toDisplayString(Object row, Object value, Context cx) {
              return BProvPermissionsFE.toDisplay(((BInteger)value).getInt());
            }
          }
      };
    }

    public Model(BAbstractManager owner)
    {
      super(owner);
    }
  }
}
