/*
 * Ord field editor that browses through the file chooser: loadTypes offers only BFileOrdChooser,
 * and each load points the default browse at it.
 */
package com.tridium.sedonanet.ui.point;

import com.tridium.workbench.fieldeditors.BOrdFE;
import com.tridium.workbench.ord.BFileOrdChooser;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileOrdFE 
extends BOrdFE
{ 

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileOrdFE.class);

  public TypeInfo[] loadTypes()
  {
    TypeInfo[] info = new TypeInfo[1];
    info[0] = BFileOrdChooser.TYPE.getTypeInfo();
    return info;
  }

  protected void doLoadValue(BObject value, Context cxt)
  {
    super.doLoadValue(value, cxt);
    // Set after the superclass load, so this chooser is what defaultBrowse holds once loading is
    // done.
    this.defaultBrowse.info = BFileOrdChooser.TYPE.getTypeInfo();
  }


}
