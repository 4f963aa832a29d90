// Stand-in for Niagara's javax.baja.file.BFileSystem: the local file space. "^path" is under the
// station home: the folder of system property niagara.stationHome, by default
// <java.io.tmpdir>/niagara-station. "!path" is under the Niagara home, whose "sedona" folder is the
// Sedona home (system property sedona.home).
package javax.baja.file;

import java.io.File;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileSystem extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() { }

  /** The file at the path, made (empty, with its folders) when missing */
  public BIFile makeFile(FilePath path)
    throws IOException
  {
    File f = toLocal(path);
    f.getParentFile().mkdirs();
    f.createNewFile();
    return new BDataFile(path, f);
  }

  /** The file (or folder) at the path, or null when there is none */
  public BDataFile findFile(FilePath path)
  {
    File f = toLocal(path);
    return f.exists() ? new BDataFile(path, f) : null;
  }

  private static File toLocal(FilePath path)
  {
    String body = path.toString();
    if (body.startsWith("^")) return new File(stationHome(), body.substring(1));
    if (body.equals("!sedona") || body.startsWith("!sedona/")) return new File(System.getProperty("sedona.home", "."), body.substring(7));
    if (body.startsWith("!")) return new File(System.getProperty("niagara.home", "."), body.substring(1));
    File f = new File(body);
    return f.isAbsolute() ? f : new File(stationHome(), body);
  }

  private static File stationHome()
  {
    String home = System.getProperty("niagara.stationHome");
    return home != null ? new File(home) : new File(System.getProperty("java.io.tmpdir"), "niagara-station");
  }

  public static final Type TYPE = Sys.loadType(BFileSystem.class);
  public Type getType() { return TYPE; }
}
