// Stand-in for Niagara's com.tridium.platform.ui.util.BTextOutputPane: a pane of text that output is
// appended to, in a text editor.
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;

public class BTextOutputPane extends BTextEditorPane
{
  public BTextOutputPane(int rows, int columns) { super("", rows, columns, false); }

  public void setUseAutoScroll(boolean v) { autoScroll = v; }

  public synchronized void append(String s) { getEditor().setText(getEditor().getText() + s); }

  /** Append the exception and its stack */
  public void append(Throwable t)
  {
    java.io.StringWriter w = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(w));
    append(w.toString());
  }

  public synchronized void clear() { getEditor().setText(""); }

  public String getText() { return getEditor().getText(); }

  public static final Type TYPE = Sys.loadType(BTextOutputPane.class);
  public Type getType() { return TYPE; }

  private boolean autoScroll;
}
