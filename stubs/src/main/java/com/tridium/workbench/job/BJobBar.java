// Stand-in for Workbench's com.tridium.workbench.job.BJobBar: a bar showing a job's name, state
// and progress, read as it is now.
package com.tridium.workbench.job;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BJobBar extends BWidget
{
  public BJob getJob() { return job; }

  public void load(BJob job) { this.job = job; }

  protected String printText()
  {
    if (job == null) return "";
    return job.getDisplayName(null) + " " + job.getJobState() + " " + job.getProgress() + "%";
  }

  public static final Type TYPE = Sys.loadType(BJobBar.class);
  public Type getType() { return TYPE; }

  private volatile BJob job;
}
