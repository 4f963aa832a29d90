/*
 * Edits an integer status code through a drop-down list of status-code strings. The constructor
 * fills the list from ObixUtil's status-code iterator and links the list's events to this editor.
 * doLoadValue turns the loaded BInteger into its string with ObixUtil.statusCodeToString and
 * selects that string in the list.
 */
package com.tridium.sedonanet.ui.chopan;

import com.tridium.sedonanet.chopan.ObixUtil;

import java.util.Iterator;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BChopanStatusCodeFE
    extends BWbFieldEditor
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BListDropDown combo;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private final void initFields()
  {
    combo = new BListDropDown();
  }
  
  public BChopanStatusCodeFE()
  {
    initFields();

    this.setContent(combo);
    // Links named lk0 and lk1 forward the list's valueModified to setModified, which marks the
    // editor as changed, and the list's actionPerformed to this editor's actionPerformed.
    this.linkTo("lk0", combo, BTextDropDown.valueModified, setModified);
    this.linkTo("lk1", combo, BTextDropDown.actionPerformed, actionPerformed);
    for (Iterator j = ObixUtil.scMapIterator(); j.hasNext();)
      combo.getList().addItem(j.next());
    // The drop-down is turned off after the list is filled, so the list cannot be opened.
    combo.setDropDownEnabled(false);
  }

////////////////////////////////////////////////////////////////
// Static
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BChopanStatusCodeFE.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject obj, Context context)
  {
    // obj must be a BInteger; any other value throws ClassCastException here.
    int i = ((BInteger)obj).getInt();
    String str = ObixUtil.statusCodeToString(i);
    combo.setSelectedItem(str);
  }

//+ ------------ END BAJA AUTO GENERATED CODE -------------- +//
//@formatter:on
    
}
