package com.tridium.pansheet.adapter;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTestEnum is a simple BFrozenEnum
 */

public final class BTestEnum extends BFrozenEnum {
// ordinals
/*+ ------------ BEGIN NIAGARA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  public static final int EMPTY = 0;
  /**
   * loadPanGraph switches on these values. A new ordinal needs a case there, or it loads the empty
   * graph.
   */
  public static final int ONE_NODE = 1;
  public static final int DIAMOND = 2;
  public static final int BARY_1 = 3;
  public static final int BARY_2 = 4;
  public static final int CROSS_1 = 5;
  public static final int TWO_ROOTS = 6;
  public static final int WIDE = 7;
  public static final int NARROW = 8;

//@formatter:on
/*-----------  END NIAGARA AUTO GENERATED CODE  ------------*/

  /**
   * Factory method with int ordinal.
   */
/*+ ------------ BEGIN NIAGARA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  public static final BTestEnum make(int ordinal)
  {
    // Looks up the singleton for the ordinal through the range of the empty instance.
    return (BTestEnum)empty.getRange().get(ordinal, false);
  }

  /**
   * Factory method with String tag.
   */
  public static final BTestEnum make(String tag)
  {
    return (BTestEnum)empty.getRange().get(tag);
  }
    
  /**
   * Singleton for the empty instance.
   */
  public static final BTestEnum empty = new BTestEnum(EMPTY);

  
  /**
   * Singleton for "OneNode"
   */
  public static final BTestEnum oneNode = new BTestEnum(ONE_NODE);

  
  /**
   * Singleton for "Diamond"
   */
  public final static BTestEnum diamond = new BTestEnum(DIAMOND);

  /**
   * Singleton for "Bary1"
   */
  public final static BTestEnum bary1 = new BTestEnum(BARY_1);

  /**
   * Singleton for "Bary2"
   */
  public final static BTestEnum bary2 = new BTestEnum(BARY_2);

  /**
   * Singleton for "Cross"
   */
  public final static BTestEnum cross1 = new BTestEnum(CROSS_1);

  /**
   * Singleton for "Two Roots"
   */
  public final static BTestEnum twoRoots = new BTestEnum(TWO_ROOTS);

  /**
   * Singleton for "Wide"
   */
  public final static BTestEnum wide = new BTestEnum(WIDE);

  /**
   * Singleton for "Narrow"
   */
  public final static BTestEnum narrow = new BTestEnum(NARROW);
  
  /**
   * Private constructor.
   */
  private BTestEnum(int ordinal)
  {
    // The constructor is private, so the singletons below are the only instances.
    super(ordinal);
  }
/*-----------  END NIAGARA AUTO GENERATED CODE  ------------*/

//@formatter:on
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  
/*+ ------------ BEGIN NIAGARA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestEnum.class);
  /**
   * Used as the default for the panTest property in BPanTestNetwork.
   */
  public static final BTestEnum DEFAULT = empty;
/*-----------  END NIAGARA AUTO GENERATED CODE  ------------*/

//@formatter:on

}
