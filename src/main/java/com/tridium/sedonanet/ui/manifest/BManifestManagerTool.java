/*
 * Registers the workbench nav-node tool type that BManifestManager loads as its local-versus-web
 * view.
 */
package com.tridium.sedonanet.ui.manifest;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbNavNodeTool;

public class BManifestManagerTool
  extends BWbNavNodeTool
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BManifestManagerTool.class);

}
