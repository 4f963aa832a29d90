// Stand-in for the Sedona Framework's sedona.sox.FileTransfer: a file transfer over a Sox comm. Sox file
// transfers are not carried by this stand-in yet: getFile and putFile fail plainly.
package sedona.sox;

import java.util.Properties;

public class FileTransfer
{
  public FileTransfer(ISoxComm comm, String path, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
  {
    this.path = path;
  }

  public Properties getFile() throws Exception { throw new SoxException("Sox file transfer not supported: " + path); }
  public Properties putFile() throws Exception { throw new SoxException("Sox file transfer not supported: " + path); }

  /** A file chunk arrived (none is asked for here) */
  public void receiveChunk(Msg msg) { }

  /** The device closed the transfer (none is opened here) */
  public void receiveClose(Msg msg) { }

  private final String path;
}
