// Stand-in for Niagara's com.tridium.ui.theme.Theme: the look of the widgets: scroll bar sizes and
// table and widget fonts, widget brushes.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;

/**
 * Every value here is fixed in code, whereas Niagara takes these sizes, fonts and brushes from the
 * installed theme.
 */
public class Theme
{
  public static ScrollBarTheme scrollBar() { return scrollBar; }
  public static TableTheme table() { return table; }
  public static WidgetTheme widget() { return widget; }

  public static class ScrollBarTheme
  {
    public double getFixedWidth() { return 16; }
  }

  public static class TableTheme
  {
    public BFont getText() { return BFont.make("SansSerif", 11); }
    public BFont getBoldText() { return BFont.make("SansSerif", 11, BFont.BOLD); }
  }

  public static class WidgetTheme
  {
    public BFont getBoldText() { return BFont.make("SansSerif", 12, BFont.BOLD); }
    public BFont getLargeBoldFont() { return BFont.make("SansSerif", 16, BFont.BOLD); }
    public BBrush getControlShadow() { return BColor.make(160, 160, 160).toBrush(); }
    public BBrush getWindowBackground() { return BColor.make(236, 236, 236).toBrush(); }
  }

  private static final WidgetTheme widget = new WidgetTheme();
  private static final ScrollBarTheme scrollBar = new ScrollBarTheme();
  private static final TableTheme table = new TableTheme();
}
