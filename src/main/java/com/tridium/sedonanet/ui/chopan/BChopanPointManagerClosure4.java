package com.tridium.sedonanet.ui.chopan;

import com.tridium.sedonanet.chopan.virtual.BVirtualChopanPoint;

import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.workbench.mgr.MgrColumn;

import sedona.web.WebUtil;

// Fault Cause
final class BChopanPointManagerClosure4 extends MgrColumn.Prop {
  public final String getDisplayName() {
    return "Fault Cause";
  }

  public final String toDisplayString(Object obj, Object obj1, Context context2) {
    BVirtualChopanPoint p = (BVirtualChopanPoint)obj;
    int status = p.getStatusCode();
    if (status == 64)
        return "";
    if (status == 0x1)
        return "The response could not be decoded";
    if (status == 0x2)
        return "The request timed out";
    int hcode = WebUtil.decompressStatusCode(status);
    String r = WebUtil.httpCodeToReason(hcode);
    if (r.equals("-"))
        return "The point is in fault with unrecognized error code: 0x"+Integer.toHexString(status);
    return r;
  }

  BChopanPointManagerClosure4(BChopanPointManager _parent, Property property, int _col) {
    super(property, _col);
    outer = _parent;
  }

  final BChopanPointManager outer;
}
