/*
 * Provides a Workbench manager view that lists BSedonaUser components in a table titled Users,
 * with a name column and an editable password column. makeModel supplies the inner Model, whose
 * name column checks a new name before saving it.
 */
package com.tridium.sedonanet.ui.user;

import com.tridium.sedonanet.user.BSedonaUser;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

import sedona.Component;

public class BSedonaUserManager
  extends BAbstractManager
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaUserManager.class);

  protected MgrModel makeModel()
  {
    return new Model(this);
  }

  class Model
    extends MgrModel
  {
    
    public Type[] getIncludeTypes() { return new Type[]{ BSedonaUser.TYPE }; }
    public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[]{ MgrTypeInfo.make(BSedonaUser.TYPE) }; }
    protected String makeTableTitle() { return "Users"; }

    protected MgrColumn[] makeColumns() {
      return new MgrColumn[] {
          new MgrColumn.Name() {
            public final void save(MgrEditRow mer, BValue newValue, Context cx) {

              // The new name is unescaped from slot-path form and passed to Component.assertName
              // first. If that call throws, super.save is never reached and the rename is not
              // stored.
              Component.assertName(SlotPath.unescape(newValue.toString(cx)));
              super.save(mer, newValue, cx);
            }
          },
          new MgrColumn.Prop(BSedonaUser.password, MgrColumn.EDITABLE)
      };
    }

    public Model(BAbstractManager owner)
    {
      super(owner);
    }
  }
}
