// Stand-in for Niagara's javax.baja.file.BExporter: writes an object out as a file of some type.
package javax.baja.file;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BExporter extends BObject
{
  /** The type of the file written */
  public abstract TypeInfo getFileType();

  public abstract String getFileExtension();

  /** Write the op's object to the op's stream */
  public abstract void export(ExportOp op) throws Exception;

  public static final Type TYPE = Sys.loadType(BExporter.class);
  public Type getType() { return TYPE; }
}
