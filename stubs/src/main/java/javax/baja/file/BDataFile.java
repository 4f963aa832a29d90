// Stand-in for Niagara's javax.baja.file.BDataFile: a file (or a folder) on the local disk.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDataFile extends BObject implements BIFile
{
  BDataFile(FilePath path, File file) { this.path = path; this.file = file; }

  public String getFileName() { return file.getName(); }

  public String getExtension()
  {
    String n = file.getName();
    int dot = n.lastIndexOf('.');
    return dot < 0 ? null : n.substring(dot + 1);
  }

  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

  public byte[] read() throws IOException { return java.nio.file.Files.readAllBytes(file.toPath()); }

  public void write(byte[] content)
    throws IOException
  {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) { out.write(content); }
  }

  public FilePath getFilePath() { return path; }
  public boolean isDirectory() { return file.isDirectory(); }
  public BLocalFileStore getStore() { return new BLocalFileStore(file); }

  public String toString() { return path.toString(); }

  public static final Type TYPE = Sys.loadType(BDataFile.class);
  public Type getType() { return TYPE; }

  private final FilePath path;
  private final File file;
}
