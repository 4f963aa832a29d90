// Stand-in for Niagara's javax.baja.ui.BProgressDialog: a dialog showing a progress bar while its
// worker runs. Headless: open() prints the dialog, runs the worker on the caller's thread and
// closes; a worker's failure is shown as an error dialog.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BProgressDialog extends BDialog
{
  /** Show the dialog while the worker runs */
  public static BProgressDialog open(BWidget owner, String title, Worker worker)
  {
    BProgressDialog d = new BProgressDialog(owner, title);
    worker.dialog = d;
    d.printDialog();
    try
    {
      worker.doRun();
    }
    catch (Exception e)
    {
      error(owner, title, e);
    }
    d.close();
    return d;
  }

  /** Show the dialog, with that icon, while the worker runs */
  public static BProgressDialog open(BWidget owner, String title, Worker worker, javax.baja.gx.BImage icon)
  {
    return open(owner, title, worker);
  }

  private BProgressDialog(BWidget owner, String title)
  {
    super(owner, title, true);
    setContent(bar);
  }

  public BProgressBar getProgressBar() { return bar; }

  /** The work a progress dialog shows */
  public abstract static class Worker
  {
    public abstract void doRun() throws Exception;
    public void doCancel() throws Exception { }

    public BProgressDialog getDialog() { return dialog; }

    /** Show what the work is at */
    public void updateProgress(String text) { dialog.getProgressBar().setText(text); }

    /** Show how far the work is, in percent, and what it is at */
    public void updateProgress(int percent, String text) { updateProgress("[" + percent + "%] " + text); }

    private BProgressDialog dialog;
  }

  public static final Type TYPE = Sys.loadType(BProgressDialog.class);
  public Type getType() { return TYPE; }

  private final BProgressBar bar = new BProgressBar();
}
