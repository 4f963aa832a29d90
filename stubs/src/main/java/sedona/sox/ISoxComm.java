// Stand-in for the Sedona Framework's sedona.sox.ISoxComm: what carries a SoxClient's requests to its device.
package sedona.sox;

import java.util.Hashtable;
import java.util.Properties;

public interface ISoxComm
{
  /** Told the progress of a file transfer */
  interface TransferListener
  {
    void progress(int n, int totalN);
  }

  /** Open the session if it is not open; options may be null */
  void connect(Hashtable options) throws Exception;

  /** Send the request and return its response */
  Msg request(Msg req) throws Exception;

  /** Send a message that gets no response (a file chunk) */
  void send(Msg msg) throws Exception;

  /**
   * Read the device's file at path into file through a FileTransfer kept by the comm while it runs
   * (the chunks the device pushes reach it); returns the headers of the device's answer
   */
  Properties getFile(String path, SoxFile file, Properties headers, TransferListener listener) throws Exception;

  /** Write file to the device's file at path through a FileTransfer kept by the comm while it runs */
  Properties putFile(String path, SoxFile file, Properties headers, TransferListener listener) throws Exception;

  boolean isClosed();

  /** The client is done with the comm (a shared comm may stay open) */
  void close();
}
