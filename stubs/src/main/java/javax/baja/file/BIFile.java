// Stand-in for Niagara's javax.baja.file.BIFile: a file of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.sys.BInterface;

public interface BIFile extends BInterface
{
  /** The name with its extension */
  public String getFileName();

  /** The extension without the dot, or null */
  public String getExtension();

  public InputStream getInputStream() throws IOException;

  /** The file's contents */
  public byte[] read() throws IOException;

  /** Replace the file's contents */
  public void write(byte[] content) throws IOException;

  public FilePath getFilePath();

  public boolean isDirectory();

  /** Where the file is kept */
  public BLocalFileStore getStore();
}
