// Stand-in for Niagara's com.tridium.file.types.bog.BBogFile: the file type of bog files
// (components as an XML document, see javax.baja.io.BogEncoder).
package com.tridium.file.types.bog;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBogFile extends BObject
{
  public static final Type TYPE = Sys.loadType(BBogFile.class);
  public Type getType() { return TYPE; }
}
