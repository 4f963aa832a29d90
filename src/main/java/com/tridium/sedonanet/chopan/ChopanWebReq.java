package com.tridium.sedonanet.chopan;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Slot;

import sedona.web.WebReq;

/**
 * ChopanWebReq is a WebReq that also carries
 * the Baja object, component, slot and value
 * the request refers to.
 */            

public class ChopanWebReq extends WebReq
{
  /**
   * These fields are package-private, so only classes in this package can read or set them.
   */
  BObject o;
  BComponent component;
  Slot s;
  BValue v;
}
