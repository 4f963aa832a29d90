/*
 * Implements the invoke action of a Sedona action point. An incoming argument is kept as the
 * default value and then sent to the device over Sox, as a message carrying the component id and
 * property id parsed from the parent point's address, followed by the encoded value when one is
 * given. If the device has no comm session yet, the call is queued on the device and a session is
 * requested instead. getValueType picks the starting default for a Sedona type number, and that
 * default decides whether the action reports a parameter type at all.
 */
package com.tridium.sedonanet.driver.point;

import com.tridium.sedonanet.driver.BSedonaBaseDevice;
import com.tridium.sedonanet.driver.comm.SoxMsg;

import javax.baja.sys.BAction;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Action of a Sedona action point. No return type is reported, and
 * no parameter type is reported while the default value is NULL_VAL.
 */
public class BNSedonaAction
  extends BAction
{
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////  
   
  public static final BDouble NULL_VAL = BDouble.make(1.6790000200271606);
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
           
  public BNSedonaAction()
  {
  }
  
  public BNSedonaAction(BSimple simp)
  {
    setDefaultValue(simp);
  }              

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////
  
  public BSimple getDefaultValue() { return (BSimple)get(defaultValue); }
  public void setDefaultValue(BSimple v) { set(defaultValue, v, null); }
  /**
   * Starts as the NULL_VAL sentinel. getParameterType and getParameterDefault compare against it
   * by reference, so only that exact instance marks the action as taking no parameter.
   */
  public static final Property defaultValue = newProperty(0, NULL_VAL, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
     
  public static final Type TYPE = Sys.loadType(BNSedonaAction.class);
  
////////////////////////////////////////////////////////////////
// Overrides
//////////////////////////////////////////////////////////////// 
   
  public Type getType() { return TYPE; }

  public Type getParameterType() 
  {
    return getDefaultValue() == NULL_VAL ? null : getDefaultValue().getType();
  }     

  public Type getReturnType() 
  {
    return null;
  }

  public BValue getParameterDefault() 
  {
    return getDefaultValue() == NULL_VAL ? null : getDefaultValue();
  }
  
  public BValue invoke(BComponent target, BValue arg)
  {
    // The argument is stored before any early return, so it becomes the new default even when the
    // point is not running or the device status is invalid.
    BSimple sarg = (BSimple)arg;
    
    boolean hasValue = sarg != null; 
    
    if(hasValue)
      setDefaultValue(sarg);
    
    // The action must sit directly on a BSedonaActionPoint, whose address and data type shape the
    // outgoing message.
    BSedonaActionPoint pt = (BSedonaActionPoint)getParent();
    
    if(!pt.isRunning()) return null;
    
    // Climbs the parent chain from the point until it reaches the owning BSedonaBaseDevice,
    // however many folders lie between them.
    BComplex owner = pt.getParent();
    
    while(!(owner instanceof BSedonaBaseDevice)) owner = owner.getParent();
    
    BSedonaBaseDevice dv = (BSedonaBaseDevice)owner;
    
    try
    {      
      if(!dv.getStatus().isValid()) return null;

      int compId = SedPntUtil.getComponentId(pt.getAddress());
      int propId = SedPntUtil.getPropId(pt.getAddress());
      
      // Without a session the invoke is deferred: the action, target and argument are handed to
      // the device, and getCommSession is called to open a session, so nothing is sent on this
      // call.
      if(dv.getSedonaNetwork().comm().peekCommSession(dv) == null)
      {
        dv.addPendingAction(this, target, arg);  
        
        dv.getSedonaNetwork().comm().getCommSession(dv);
        return null;
      }           
                              
      SoxMsg req = SoxMsg.make(105);  // invoke request
            
      req.u2(compId);
      req.u1(propId);
      
      // With no argument, the message carries only the component id and property id.
      if(hasValue) req.writeValue(sarg, pt.getDataType());
      
      dv.comm().sendRequest(dv, req);     
    }
    catch(Throwable e)
    {
      // Failures go to the Sox log and are not rethrown, so every path through invoke returns
      // null.
      dv.getSedonaNetwork().getLogSox().message("Could not invoke action " + getName() + " on point " + pt + ':' + e);
      dv.getSedonaNetwork().getLogSox().trace("", e);     
    }
    
    return null;
  }
  
  /**
   * Maps a Sedona type number to the action's starting default. For example, 0 gives NULL_VAL, so
   * the action takes no parameter, 1 gives a false boolean, 2 through 7 give a double, and any
   * other number throws.
   */
  public static BSimple getValueType(int sedonaType)
  {
    switch(sedonaType)
    {
      case 0:            return NULL_VAL;
      case 1:            return BBoolean.FALSE;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:            return BDouble.DEFAULT;
  
      default:           throw new BajaRuntimeException("Unhandled type in getValueType():" + sedonaType);
    }
  }
   
}
