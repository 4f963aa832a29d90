package com.tridium.pansheet.adapter;

import com.tridium.nsedona.pan.BPanNode;

import java.util.Random;

import javax.baja.status.BStatus;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTestPanNode extends BPanNode
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  //region Type

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestPanNode.class);

  //endregion Type

/*-----------  END BAJA AUTO GENERATED CODE  ------------*/
//@formatter:on

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  private final void init()
  {
    // Each node has its own Random, so statuses are drawn independently per node.
    rand = new Random();
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ Default Constructor @*/
  public BTestPanNode() { this("", ""); }
  
  //endregion Default Constructor

//@formatter:on

  public BTestPanNode(String name)
  {
    this(name, "");
  }

  /**
   * All constructors lead here. The status is one of four, each equally likely. Fault also sets a
   * fault cause. Ok keeps the default icon.
   */
  public BTestPanNode(String name, String secondaryName)
  {
    super(name, secondaryName);
    // init must run before the switch, because it creates the Random used there.
    init();
    // pick a random status (and matching icon) for testing
    switch (rand.nextInt(4))
    {
      case 0:  setStatus(BStatus.ok); break;
      case 1:
        setStatus(BStatus.disabled);
        setIcon(BIcon.std("yield.png"));
        break;
      case 2:
        setStatus(BStatus.fault);
        setFaultCause("fault");
        setIcon(BIcon.std("error.png"));
        break;
      case 3:
        setStatus(BStatus.down);
        setIcon(BIcon.std("exclaim.png"));
    }
  }

/*-----------  END BAJA AUTO GENERATED CODE  ------------*/

  // fields:

  Random rand;
}
