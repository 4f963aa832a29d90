/*
 * Component on which a Sedona action hangs. When its child BNSedonaAction invokes, SedPntUtil
 * parses this component's address into a component id and a property id. Its hidden data type
 * tells the Sox message how to encode the argument.
 */
package com.tridium.sedonanet.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSedonaActionPoint
  extends BComponent
{     
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
           
  public BSedonaActionPoint()
  {
  }
  
  /**
   * The data type is kept so invoke can pass it to writeValue when encoding an argument.
   */
  public BSedonaActionPoint(int dataType)
  {
    setDataType(dataType);
  }              

////////////////////////////////////////////////////////////////
// AX Properties
////////////////////////////////////////////////////////////////
   
  public String getAddress() { return getString(address); }
  public void setAddress(String v) { setString(address, v, null); }
  
  /**
   * Starts empty; it must be set before invoke can parse component and property ids from it.
   */
  public static final Property address = newProperty(0, "", null);
  
  public int getDataType() { return getInt(dataType); }
  public void setDataType(int v) { setInt(dataType, v, null); }
  
  public static final Property dataType = newProperty(Flags.HIDDEN, 0, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
     
  public static final Type TYPE = Sys.loadType(BSedonaActionPoint.class);
  
////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////
   
  public Type getType() { return TYPE; }
    
  /**
   * Static, so every action point shares one icon instance.
   */
  public static BIcon icon = BIcon.std("action.png");  
  
  public BIcon getIcon() { return icon; }
   
}
