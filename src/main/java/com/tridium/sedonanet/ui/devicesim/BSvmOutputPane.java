package com.tridium.sedonanet.ui.devicesim;

import com.tridium.platform.ui.util.BTextOutputPane;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Pane which displays text read from an input stream.
 */
public class BSvmOutputPane
       extends BTextOutputPane
{
  public BSvmOutputPane()
  {
    // Default size: 35 rows by 100 columns.
    this(35, 100);
  }

  public BSvmOutputPane(int rows, int columns)
  {
    super(rows, columns);
    watcher = null;
    setUseAutoScroll(true);
  }

  /**
   * Does nothing until a stream has been given; each call starts another watcher on the same
   * stream.
   */
  public synchronized void load()
  {
    if (input != null)
    {
      startUpdates(new OutputWatcher(input));
    }
  }

  public void loadStream(InputStream is)
  {
    // Stored before load, which reads it.
    input = is;
    load();
  }

  /**
   * Start the watcher thread that reads and displays the stream.
   */
  protected synchronized void startUpdates(BSvmOutputPane.OutputWatcher watcher)
  {
    this.watcher = watcher;
    this.watcher.start();
  }

  /**
   * Detach the current watcher thread.
   */
  public synchronized void stopUpdates()
  {
    // stopWatcher does nothing, so the thread keeps reading until end of stream; only the pane's
    // reference is dropped.
    if (watcher != null)
    {
      watcher.stopWatcher();
      watcher = null;
    }
  }

  /**
   * Stop updates and clear the displayed text.
   */
  public void clearValue()
  {
    stopUpdates();
    clear();
  }

  /**
   * Stop updates when the pane is stopped.
   */
  public void stopped()
    throws Exception
  {
    super.stopped();
    stopUpdates();
  }

  /**
   * Thread which appends each line read from the stream to the pane.
   */
  public class OutputWatcher
         extends Thread
  {
    private InputStream input;

    public OutputWatcher(InputStream in) 
    {
      super("SvmOutputPane:OutputWatcher");
      input = in;
    }

    public void run()
    {
      try {
        // This local reader shadows the field it wraps.
        BufferedReader input = new BufferedReader(new InputStreamReader(this.input));
        String line = null;

        // readLine returns null at end of stream, which ends the thread once the writer closes its
        // output.
        while ((line = input.readLine()) != null) {
          append(line + '\n');
        }
      } catch (Exception e) {
        append("!!!!!!!!!!!!!!!!\nEXCEPTION in BSvmOutputPane\n!!!!!!!!!!!!!!!!");
        append(e.toString());
        e.printStackTrace();
      }
    }

    public void stopWatcher() {}

  }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSvmOutputPane.class);

  //endregion Type

  private InputStream input;
  protected OutputWatcher watcher;

}
