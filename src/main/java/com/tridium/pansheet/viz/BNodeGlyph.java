package com.tridium.pansheet.viz;

import com.tridium.nsedona.pan.BPanNode;
import com.tridium.ui.UiEnv;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BPen;
import javax.baja.gx.Graphics;
import javax.baja.status.BStatus;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BNodeGlyph is used as a glyph on a pan panel
 * to represent the pan node.
 */
public class BNodeGlyph extends BPanGlyph
{

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  /** Type */
  public static final Type TYPE = Sys.loadType(BNodeGlyph.class);
  public Type getType() { return TYPE; }

  /** get the PanNode thing */
  public BPanNode getPanNode()
  {
    return panNode;
  }

////////////////////////////////////////////////////////////////
// BPanGlyph
////////////////////////////////////////////////////////////////

  /**
   * Compute the preferred size of the node based on the width of the
   * PanNode's primary and secondary ids and its icon.
   */
  public void computePreferredSize()
  {
    setPreferredSize(preferredWidth(getPanNode()), preferredHeight(getPanNode()));
  }

  /** compute the height of the bold row plus two normal rows */
  public static double preferredHeight(BPanNode pn)
  {
    // pn is not used, so callers may pass null. The height is one bold row plus two normal rows.
    return boldHeight + normalHeight * 2;
  }

  /** Calculate the minimum width combining all metrics  */
  public static double preferredWidth(BPanNode pn)
  {
    // The width is BaselineX, plus the wider id, plus ImgBuf on both sides of the icon. Ids 60 and
    // 50 wide with a 16 pixel icon give 4+60+6+16+6 = 92.
    BImage img = BImage.make(pn.getIcon());
    BFont primFont = boldFont();
    BFont secdFont = font();
    return BaselineX +
      Math.max(primFont.width(pn.getPrimaryId()),
               secdFont.width(pn.getSecondaryId())) + ImgBuf + img.getWidth() + ImgBuf;
  }

  /** Render this node */
  public void paint(Graphics g)
  {
    double wid = getWidth();
    double hit = getHeight();

    // paint background (color too saturate - make gray)
    g.setBrush(BColor.make(204, 204, 204));
    // The fill is inset by one pixel; the outline is painted over the edge afterwards.
    g.fillRect(1, 1, wid-2, hit-2);

    // paint the top row
    paintTitle(g);

    // paint status bar
    paintStatus(g);

    // paint complete border (heavyweight)
    if (isSelected())
      paintOutline(g, BColor.blue, 3);
    else
      paintOutline(g, BColor.make(0), 1);
  }

  // paint main title row
  protected void paintTitle(Graphics g)
  {
    double wid     = getWidth();
    double hit     = getHeight();
    BImage img     = BImage.make(panNode.getIcon());

    // Text is clipped to this width so it never overlaps the icon and its buffers.
    double mask    = wid - img.getWidth() - 2*ImgBuf;
    double baseX   = BaselineX;
    double primY   = BaselineY;
    double secdY   = primY + FontSize;
    // The icon is centered in the height of the two text rows.
    double img_dy  = (boldHeight + normalHeight) - img.getHeight();
    double middleY = img_dy/2;

    g.push();
    try
    {
      // clip the text so that it does not paint over the image
      g.clip(0, 0, mask, hit);

      g.setBrush(titleBrush);
      g.setFont(boldFont());
      g.drawString(getPanNode().getPrimaryId(), baseX, primY);
      g.setFont(font());
      g.drawString(getPanNode().getSecondaryId(), baseX, secdY);
    }
    finally
    {
      g.pop();
    }

    // render the image in the top right corner
    g.drawImage(img, wid - ImgBuf - img.getWidth(), middleY);
  }

  // paint complete border as a heavyweight operation (UGLY)
  protected void paintOutline(Graphics g, BColor c, double penWidth)
  {
    double wid = getWidth();
    double hit = getHeight();
    int    gap = 2;

    g.setBrush(c);
    g.setPen(BPen.make(penWidth, BPen.CAP_ROUND, BPen.JOIN_BEVEL, null));
    // Straight edges stop 2 pixels short of each corner; the four diagonal strokes below cut the
    // corners.
    g.strokeLine(gap, 0, wid-3, 0);
    g.strokeLine(gap, hit-1, wid-3, hit-1);
    g.strokeLine(0, gap, 0, hit-3);
    g.strokeLine(wid-1, gap, wid-1, hit-3);
    g.strokeLine(0,   gap,     gap,   0);
    g.strokeLine(wid-3, 0,     wid-1, gap);
    g.strokeLine(0, hit-3,     gap,   hit-1);
    g.strokeLine(wid-1, hit-3, wid-3, hit-1);

    // line above the status row
    g.setBrush(BColor.black);
    g.setPen(BPen.DEFAULT);
    // The separator sits one normal row above the bottom, on top of the status row.
    g.strokeLine(0, hit-normalHeight, wid, hit-normalHeight);
  }

  // paint the status backing
  protected void paintStatus(Graphics g)
  {
    BStatus status = getPanNode().getStatus();

    // status texts come from the baja lexicon
    Lexicon lex = Lexicon.make("baja");

    BColor fg = null;
    BColor bg = null;
    String msg = null;
    // Checks run in order: disabled, then fault, then down. Any other status paints nothing.
    if (status.isDisabled()) { fg = BStatus.disabledFg; bg = BStatus.disabledBg; msg = lex.getText("Status.disabled"); }
    else if (status.isFault()) { fg = BStatus.faultFg; bg = BStatus.faultBg; msg = lex.getText("Status.fault"); }
    else if (status.isDown()) { fg = BStatus.downFg; bg = BStatus.downBg; msg = lex.getText("Status.down"); }
    else return;

    double W = getWidth();
    double H = getHeight();
    int    X = BaselineX;

    g.setFont(font());

    g.setBrush(bg);
    // The fill covers the message plus BaselineX on each side.
    g.fillRect(0, H - normalHeight, X + font().width(msg) + X, normalHeight);

    g.setBrush(fg);
    // The baseline sits one descent above the bottom so descenders stay inside.
    g.drawString(msg, X, H - font().getDescent());
  }

  public String toString(Context cx)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(panNode.toString()).append(": ").append(boundsToString());
    return sb.toString();
  }

  /** Flash the title while a visual cue is pending */
  public void animate()
  {
    // Counts down from 10. Odd counts paint the title red and even ones black, so it ends black at
    // 0 after five red phases.
    if (flipFlopCount > 0)
    {
      --flipFlopCount;
      titleBrush = ((flipFlopCount & 1) == 0 ?
                    BColor.make(0).toBrush() : BColor.red.toBrush());
      getParentWidget().repaint();
    }
    super.animate();
  }

  /** start flashing the title */
  public void visualCue()
  {
    // Calling this again restarts a running flash from the full count.
    flipFlopCount = 10;
  }


////////////////////////////////////////////////////////////////
// Fonts
////////////////////////////////////////////////////////////////

  protected static BFont font()
  {
    return getFont(BFont.make(lex.getText("ps.font")), FontSize);
  }

  protected static BFont boldFont()
  {
    return getFont(BFont.make(lex.getText("ps.font.bold")), FontSize);
  }

  private static final BFont getFont(BFont font, int size)
  {
    // On micro edition the size is raised to at least FontSize.
    if(UiEnv.get().isMicroEdition())
      return BFont.make(font.getName(), Math.max(FontSize, size), font.getStyle());
    return BFont.make(font.getName(), size, font.getStyle());
  }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /** Default constructor */
  public BNodeGlyph()
  {
    initFields();
  }

  /** Construct with an empty pan node */
  public BNodeGlyph(BPanWidget widget)
  {
    // Uses a new default BPanNode.
    this(widget, new BPanNode());
  }

  /** Constructor for a node glyph.
   */
  public BNodeGlyph(BPanWidget widget, BPanNode panNode)
  {
    super(widget);
    initFields();
    this.panNode = panNode;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  private final void initFields()
  {
    flipFlopCount = 0;
    titleBrush = BColor.make(0).toBrush();
  }

  private int flipFlopCount;
  private BPanNode panNode;
  private BBrush titleBrush;

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  private static Lexicon lex = Lexicon.make(BNodeGlyph.class);

  /** Line heights of the bold and normal fonts */
  private static final double boldHeight = boldFont().getAscent() + boldFont().getDescent() + boldFont().getLeading();
  /**
   * These call font() and boldFont(), which read lex. Static fields initialize in textual order,
   * so lex must stay declared above them.
   */
  private static final double normalHeight = font().getAscent() + font().getDescent() + font().getLeading();

  /** Fixed height of this node */
  public static final int NodeHeight = 24;

  private static final int ImgBuf = 6;
  private static final int FontSize = 10;
  private static final int BaselineX = 4;
  private static final int BaselineY = 10;

}
