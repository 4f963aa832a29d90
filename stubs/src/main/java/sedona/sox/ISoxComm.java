// Stand-in for the Sedona Framework's sedona.sox.ISoxComm: what carries a SoxClient's requests to its device.
package sedona.sox;

import java.util.Hashtable;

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

  boolean isClosed();

  /** The client is done with the comm (a shared comm may stay open) */
  void close();
}
