// Stand-in for Niagara's javax.baja.file.FileUtil: file and stream helpers.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil
{
  /** The file's text, UTF-8 */
  public static String readString(File f) throws IOException
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** Delete the file, or the folder with all it holds */
  public static void delete(File f) throws IOException
  {
    File[] kids = f.listFiles();
    if (kids != null) for (File k : kids) delete(k);
    if (f.exists() && !f.delete()) throw new IOException("cannot delete " + f);
  }

  /** Copy the input to the output until the input ends */
  public static void pipe(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
  }

  /** Copy the file, replacing what is there */
  public static void copy(File from, File to) throws IOException
  {
    Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  /** Move the file to its new place, replacing what is there */
  public static void move(File from, File to) throws IOException
  {
    Files.move(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  private FileUtil() { }
}
