// Stand-in for Niagara's javax.baja.file.BLocalFileStore: where a file of the local disk is kept.
package javax.baja.file;

import java.io.File;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLocalFileStore extends BObject
{
  public BLocalFileStore(File file) { this.file = file; }

  /** The file (or folder) on the local disk */
  public File getLocalFile() { return file; }

  public static final Type TYPE = Sys.loadType(BLocalFileStore.class);
  public Type getType() { return TYPE; }

  private final File file;
}
