// Stand-in for Niagara's javax.baja.ui.BLabel: a text shown.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLabel extends BWidget
{
  public BLabel() { this(""); }
  public BLabel(String text) { this.text = text; }
  public BLabel(BImage image) { this(""); this.image = image; }
  public BLabel(BImage image, String text, BFont font) { this(text); this.image = image; this.font = font; }
  public BLabel(String text, BFont font) { this(text); this.font = font; }

  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public BImage getImage() { return image; }
  public void setImage(BImage i) { image = i; }
  public void setForeground(BBrush b) { foreground = b; }
  public BBrush getForeground() { return foreground; }

  protected String printText() { return text; }

  public static final Type TYPE = Sys.loadType(BLabel.class);
  public Type getType() { return TYPE; }

  private String text;
  private BImage image = BImage.NULL;
  private BFont font = BFont.DEFAULT;
  private BBrush foreground = BBrush.DEFAULT;
}
