// Stand-in for Niagara's com.tridium.ui.UiEnv: the environment the user interface runs in; never
// the micro edition here.
package com.tridium.ui;

public class UiEnv
{
  public static UiEnv get() { return env; }

  public boolean isMicroEdition() { return false; }

  private static final UiEnv env = new UiEnv();
}
