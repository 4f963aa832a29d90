// Stand-in for the Sedona Framework's sedona.sox.FileTransfer: one file transfer over a Sox comm, in the
// chunked layout described at the top of SoxClient.java ('f' open, 'k' chunks, 'z' close). The comm that
// reads the session's messages hands the chunks and closes the device pushes to receiveChunk and
// receiveClose while the transfer runs.
package sedona.sox;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import sedona.Buf;

public class FileTransfer
{
  /** The chunk size asked for; the device may lower it */
  public static final int CHUNK_SIZE = 512;

  /** The transfer fails when nothing arrives for this long (ms) */
  public static final int TIMEOUT = 5000;

  public FileTransfer(ISoxComm comm, String path, SoxFile file, Properties headers, ISoxComm.TransferListener listener)
  {
    this.comm = comm;
    this.path = path;
    this.file = file;
    this.headers = headers;
    this.listener = listener;
  }

  /** Read the device's file into the local file; returns the headers of the device's answer */
  public Properties getFile() throws Exception
  {
    file.open("w");
    try
    {
      Msg res = open('g', 0);
      int size = res.i4();
      int chunkSize = res.u2();
      Properties resHeaders = readHeaders(res);
      if (size > 0 && chunkSize <= 0) throw new SoxException("bad chunk size " + chunkSize + " for " + path);
      int numChunks = size == 0 ? 0 : (size + chunkSize - 1) / chunkSize;
      boolean[] got = new boolean[numChunks];
      int received = 0, gotChunks = 0;
      long last = System.currentTimeMillis();
      while (gotChunks < numChunks)
      {
        Integer num;
        byte[] data;
        synchronized (this)
        {
          if (chunks.isEmpty())
          {
            checkClosed(false);
            long left = last + TIMEOUT - System.currentTimeMillis();
            if (left <= 0) throw new IOException("file transfer of " + path + " timed out (" + received + " of " + size + " bytes)");
            wait(left);
            continue;
          }
          num = chunks.firstKey();
          data = chunks.remove(num);
        }
        last = System.currentTimeMillis();
        if (num >= numChunks || got[num]) continue;
        int pos = num * chunkSize;
        int len = Math.min(chunkSize, size - pos);
        if (data.length != len) throw new IOException("chunk " + num + " of " + path + " has " + data.length + " bytes, not " + len);
        file.write(pos, new Buf(data), len);
        got[num] = true;
        gotChunks++;
        received += len;
        if (listener != null) listener.progress(received, size);
      }
      synchronized (this) { checkClosed(true); }  // a close after the last chunk is fine, unless it failed
      return resHeaders;
    }
    finally
    {
      file.close();
    }
  }

  /** Write the local file to the device's file; returns the headers of the device's answer */
  public Properties putFile() throws Exception
  {
    file.open("r");
    try
    {
      int size = file.size();
      Msg res = open('p', size);
      res.i4();
      int chunkSize = res.u2();
      Properties resHeaders = readHeaders(res);
      if (size > 0 && chunkSize <= 0) throw new SoxException("bad chunk size " + chunkSize + " for " + path);
      for (int num = 0, pos = 0; pos < size; ++num, pos += chunkSize)
      {
        synchronized (this) { checkClosed(false); }
        int len = Math.min(chunkSize, size - pos);
        Buf data = new Buf(len);
        file.read(pos, data, len);
        Msg chunk = Msg.request('k');
        chunk.u2(num);
        chunk.u2(len);
        for (int i = 0; i < len; ++i) chunk.u1(data.bytes[i]);
        comm.send(chunk);
        if (listener != null) listener.progress(pos + len, size);
      }
      long end = System.currentTimeMillis() + TIMEOUT;
      synchronized (this)
      {
        while (!closed)
        {
          long left = end - System.currentTimeMillis();
          if (left <= 0) throw new IOException("file transfer of " + path + " timed out: the device did not close it");
          wait(left);
        }
        checkClosed(true);
      }
      return resHeaders;
    }
    finally
    {
      file.close();
    }
  }

  /** A file chunk the device pushed: k [0] [chunkNum u2] [len u2] [bytes] */
  public void receiveChunk(Msg msg)
  {
    try
    {
      msg.seek(2);
      int num = msg.u2();
      byte[] data = new byte[msg.u2()];
      for (int i = 0; i < data.length; ++i) data[i] = (byte)msg.u1();
      synchronized (this)
      {
        chunks.put(num, data);
        notifyAll();
      }
    }
    catch (IOException e)
    {
      receiveClose("bad chunk: " + e);
    }
  }

  /** The device closed the transfer: z [0] [status u1: 0 ok, else failed] [reason str] */
  public void receiveClose(Msg msg)
  {
    String reason;
    try
    {
      msg.seek(2);
      int status = msg.u1();
      String why = msg.size() > msg.pos ? msg.str() : "";
      reason = status == 0 ? null : (why.isEmpty() ? "status " + status : why);
    }
    catch (IOException e)
    {
      reason = "bad close: " + e;
    }
    receiveClose(reason);
  }

  private synchronized void receiveClose(String failure)
  {
    if (closed) return;
    closed = true;
    closeFailure = failure;
    notifyAll();
  }

  /** Throw if the device closed the transfer with a failure (or at all, unless that is expected) */
  private void checkClosed(boolean expected) throws SoxException
  {
    if (!closed) return;
    if (closeFailure != null) throw new SoxException("file transfer of " + path + " failed: " + closeFailure);
    if (!expected) throw new SoxException("file transfer of " + path + " closed by the device before its end");
  }

  /** f [method u1] [uri str] [fileSize i4] [chunkSize u2] [headers]; returns F positioned after [cmd][replyNum] */
  private Msg open(int method, int size) throws Exception
  {
    Msg req = Msg.request('f');
    req.u1(method);
    req.str(path);
    req.i4(size);
    req.u2(CHUNK_SIZE);
    int n = headers == null ? 0 : headers.size();
    req.u1(n);
    if (n > 0)
      for (Enumeration<?> e = headers.propertyNames(); e.hasMoreElements(); )
      {
        String key = (String)e.nextElement();
        req.str(key);
        req.str(headers.getProperty(key));
      }
    Msg res = comm.request(req);
    if (res == null) throw new SoxException("no response to file open of " + path);
    res.seek(2);
    if (res.bytes[0] == '!') throw new SoxException("cannot open file " + path + ": " + res.str());
    if (res.bytes[0] != 'F') throw new SoxException("file open of " + path + " answered with '" + (char)res.bytes[0] + "'");
    return res;
  }

  private static Properties readHeaders(Msg res) throws IOException
  {
    Properties p = new Properties();
    int n = res.u1();
    for (int i = 0; i < n; ++i) p.setProperty(res.str(), res.str());
    return p;
  }

  private final ISoxComm comm;
  private final String path;
  private final SoxFile file;
  private final Properties headers;
  private final ISoxComm.TransferListener listener;
  private final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
  private boolean closed;
  private String closeFailure;
}
