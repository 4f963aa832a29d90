package com.tridium.pansheet.details;

import com.tridium.pansheet.viz.BLinkGlyph;
import com.tridium.pansheet.viz.BNodeGlyph;
import com.tridium.pansheet.viz.BPanGlyph;
import com.tridium.pansheet.viz.BPanWidget;

import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

/**
 * Makes the various PanSheet details widgets.
 *
 */
public final class DetailsFactory
{
  /**
   * Subinterface that must be implemented by the details widgets.
   */
  interface DetailsWidget
  {
    BWidget makeWidget();

    /**
     * Interface fields are implicitly static final, so every details widget shares this one
     * lexicon through the name lex.
     */
    Lexicon lex = Lexicon.make(DetailsFactory.class);
  }


  /**
   * A node glyph gets NodeDetails and a link glyph gets LinkDetails. Anything else gets
   * GraphDetails, including a null glyph, because instanceof is false for null.
   */
  public static final BWidget makeDetailsWidget(BPanWidget pan)
  {
    // Determine what's selected.
    BPanGlyph glyph = pan.getSelection().getGlyph();

    // Make an appropriate details widget.
    DetailsWidget dw;
    if (glyph instanceof BNodeGlyph)
      dw = new NodeDetails(pan, (BNodeGlyph)glyph);
    else if (glyph instanceof BLinkGlyph)
      dw = new LinkDetails(pan, (BLinkGlyph)glyph);
    else
      dw = new GraphDetails(pan);

    return dw.makeWidget();
  }


  private DetailsFactory()
  {
  }

}
