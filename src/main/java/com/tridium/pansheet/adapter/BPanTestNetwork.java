/*
 * Supplies test pan graphs from a Niagara component: the panTest property picks which fixture
 * loadPanGraph writes into the caller's IPanGraph, and getSignalBars maps a link value to a
 * signal-bar level. Each fixture is a new PanLoader whose load method sets the root and links the
 * nodes A to F. init builds those nodes once per component, so every load reuses the same node
 * objects. Link data comes from three shared BPanLink instances, either fixed per link or picked
 * at random.
 */
package com.tridium.pansheet.adapter;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.nsedona.pan.IPanGraph;

import java.util.Random;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPanTestNetwork extends BComponent implements BIPanNetwork
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

  public static final Property panTest = newProperty(0, BTestEnum.DEFAULT, null); //BTestEnum
  
  public BTestEnum getPanTest() { return (BTestEnum)get(panTest); }
  public void setPanTest(BTestEnum v) { set(panTest, v, null); }
  
  //endregion Property "panTest"

  //region Type

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanTestNetwork.class);

  //endregion Type

/*-----------  END BAJA AUTO GENERATED CODE  ------------*/
//@formatter:on

////////////////////////////////////////////////////////////////
// BIPanNetwork
////////////////////////////////////////////////////////////////

/* (non-Javadoc)
 * @see com.tridium.nsedona.pan.BIPanNetwork#loadPanGraph(com.tridium.nsedona.pan.IPanGraph)
 */
public void loadPanGraph(IPanGraph panGraph)
{
  // Each case builds a new loader and loads at once; nothing here clears the graph first, so
  // loading into a non-empty graph adds to it.
  switch (getPanTest().getOrdinal())
  {
  case BTestEnum.ONE_NODE:
    oneNode().load(panGraph);
    break;
  case BTestEnum.DIAMOND:
    diamond().load(panGraph);
    break;
  case BTestEnum.BARY_1:
    bary1().load(panGraph);
    break;
  case BTestEnum.BARY_2:
    bary2().load(panGraph);
    break;
  case BTestEnum.CROSS_1:
    cross1().load(panGraph);
    break;
  case BTestEnum.TWO_ROOTS:
    twoRoots().load(panGraph);
    break;
  case BTestEnum.WIDE:
    wide().load(panGraph);
    break;
  case BTestEnum.NARROW:
    narrow().load(panGraph);
    break;
  case BTestEnum.EMPTY:
    // fall thru
  default:
    // EMPTY and any ordinal not listed above both end here, print a notice and add nothing.
    System.out.println(" ### USING EMPTY PAN GRAPH ###");
    empty().load(panGraph);
  }
}

/* (non-Javadoc)
 * @see com.tridium.nsedona.pan.BIPanNetwork#getSignalBars(int)
 */
public BSignalBars getSignalBars(int linkData)
{
  // Bands are tested in ascending order, so a value lands in the first one it fits: 0 gives zero
  // bars, 7 one, 50 two, 80 three, 81 or more four; a negative value passes the <= 10 test and
  // gives one bar.
  if (linkData == 0)
    return BSignalBars.zeroBars;
  if (linkData <= 10)
    return BSignalBars.oneBar;
  if (linkData <= 50)
    return BSignalBars.twoBars;
  if (linkData <= 80)
    return BSignalBars.threeBars;
  return BSignalBars.fourBars;
}

////////////////////////////////////////////////////////////////
// Test Configs
////////////////////////////////////////////////////////////////

public PanLoader empty()
{
  return new PanLoader()
  {
    public final void load(IPanGraph panGraph)
    {
    }
  };
}

public PanLoader oneNode()
{
  return new PanLoader()
  {
    public final void load(IPanGraph panGraph)
    {
      panGraph.setPanRoot(A);
    }
  };
}
  
public PanLoader diamond()
{
  return new PanLoader()
  {
    public final void load(IPanGraph panGraph)
    {
      panGraph.setPanRoot(A);
      
      // With a PanGraph, each addLink also creates the reverse edge, holding a placeholder link.
      panGraph.addLink(A, B, randLink());
      panGraph.addLink(A, C, randLink());
      panGraph.addLink(B, D, randLink());
      panGraph.addLink(C, D, randLink());
      
      // add return route links (with ignoreLinkData set)
      BPanLink l = new BPanLink();
      l.setIgnoreLinkData(true);
      // One ignore-flagged link object serves both return routes, B to A and C to A.
      panGraph.addLink(B, A, l);
      panGraph.addLink(C, A, l);
    }
  };
}

public PanLoader bary1()
{
  return new PanLoader()
  {
    public final void load(IPanGraph panGraph)
    {
      panGraph.setPanRoot(A);
      // chain links
      panGraph.addLink(A, B, null);
      // Null data means that, with a PanGraph, every edge in both directions carries a placeholder
      // that ignores link data.
      panGraph.addLink(B, C, null);
      panGraph.addLink(C, D, null);
      panGraph.addLink(D, E, null);
      // barycenter links
      panGraph.addLink(A, D, null);
      panGraph.addLink(B, D, null);
      panGraph.addLink(C, E, null);
    }
  };
}

public PanLoader bary2()
{
  return new PanLoader()
  {
    public final void load(IPanGraph panGraph)
    {
      panGraph.setPanRoot(A);
      // chain links
      panGraph.addLink(A, B, null);
      panGraph.addLink(B, C, null);
      panGraph.addLink(C, D, null);
      panGraph.addLink(D, E, null);
      // barycenter links
      panGraph.addLink(A, D, null);
      panGraph.addLink(B, D, null);
      panGraph.addLink(C, E, null);
      // add node F, linked from A and B
      panGraph.addLink(A, F, null);
      panGraph.addLink(B, F, null);
    }
  };
}

  public PanLoader cross1()
  {
    return new PanLoader()
    {
      public final void load(IPanGraph panGraph)
      {
        panGraph.setPanRoot(A);
        // Explicit return links mirror the quality of their forward link; A to C, C to D and B to
        // E have none, so with a PanGraph their reverse edges only get placeholders.
        panGraph.addLink(A, B, goodLink);
          // return link
          panGraph.addLink(B, A, goodLink);
        panGraph.addLink(A, C, goodLink);
        panGraph.addLink(B, D, medLink);
          // return link
          panGraph.addLink(D, B, medLink);
        panGraph.addLink(C, D, medLink);
        panGraph.addLink(B, E, goodLink);
        panGraph.addLink(C, E, badLink);
          // return link
          panGraph.addLink(E, C, badLink);
      }
    };
  }

  public PanLoader twoRoots()
  {
    return new PanLoader()
    {
      public final void load(IPanGraph panGraph)
      {
        // There is no setPanRoot call, so the graph keeps whatever root it had; A to C and D to E
        // form two unconnected parts.
        panGraph.addLink(A, B, null);
        panGraph.addLink(B, C, null);
        // other root
        panGraph.addLink(D, E, null);
      }
    };
  }

  public PanLoader wide()
  {
    return new PanLoader()
    {
      public final void load(IPanGraph panGraph)
      {
        // Want something that spreads wide..

        // coordinator has 10 children
        // each of those has 5 children
        // each node at that level has 3 children

        panGraph.setPanRoot(A);

        // Builds 10 nodes under A, 5 under each of those and 3 under each of those: 10 + 50 + 150
        // = 210 new nodes per load, each tie linked both ways with independently random quality.
        for (int i = 0; i < 10; i++)
        {
          BTestPanNode level1 = new BTestPanNode("Level1: " + i, genSecondary());
          panGraph.addLink(A, level1, randLink());
          panGraph.addLink(level1, A, randLink());

          for (int j = 0; j < 5; j++)
          {
            BTestPanNode level2 = new BTestPanNode("Node (" + i + ", " + j + ')', genSecondary());
            panGraph.addLink(level1, level2, randLink());
            panGraph.addLink(level2, level1, randLink());

            for (int k = 0; k < 3; k++)
            {
              BTestPanNode level3 = new BTestPanNode("Node (" + i + ", " + j + ", " + k + ')', genSecondary());
              panGraph.addLink(level2, level3, randLink());
              panGraph.addLink(level3, level2, randLink());
            }
          }
        }
      }
    };
  }


  public PanLoader narrow()
  {
    return new PanLoader()
    {
      public final void load(IPanGraph panGraph)
      {
        // E to D joins the E and F pair to the rest, and the root is set only after all links
        // exist.
        panGraph.addLink(D, C, randLink());	// Want ordering: D C B A
        panGraph.addLink(B, C, randLink());
        panGraph.addLink(A, B, randLink());
        // other tree
        panGraph.addLink(E, F, randLink());	// Want ordering: F E
        panGraph.addLink(F, E, randLink());
        // interconnect the two trees
        panGraph.addLink(E, D, randLink());

         panGraph.setPanRoot(A);

      }
    };
  }
  // helpers
  private final String genSecondary()
  {
    // Length is 1 to 64; letters cycle a to z, so a length of 28 gives the full alphabet followed
    // by "ab".
    int len = rand.nextInt(64) + 1;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; ++i)
      sb.append( (char)('a' + i%26));
    return sb.toString();
  }


  private final BPanLink randLink()
  {
    // nextInt(4) yields 0 to 3, and 2 and 3 both fall to the default, so about half the links are
    // bad and a quarter each are good and medium.
    switch (rand.nextInt(4))
    {
      case 0:  return goodLink;
      case 1:  return medLink;
      default: return badLink;
    }
  }



  ////////////////////////////////////////////////////////////////
  // inner classes
  ////////////////////////////////////////////////////////////////

  static interface PanLoader
  {
    public void load(IPanGraph panGraph);
  }

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  private final void init()
  {
    // The loaders read these fields directly, so the constructor must run this before any load.
    A = new BTestPanNode("Coordinator", "coord");
    B = new BTestPanNode("Beta", "This is beta");
    C = new BTestPanNode("Charlie", "c");
    D = new BTestPanNode("Delta", "delta delta delta");
    E = new BTestPanNode("Epsilon", "E");
    F = new BTestPanNode("Foxtrot", "F");
    Z = new BTestPanNode("Zulu", "G");

    // Shared instances: every edge given goodLink holds this same object, so changing it changes
    // all of them.
    goodLink = new BPanLink(100, 1000, 20);
    medLink = new BPanLink(50, 100, 15);
    badLink = new BPanLink(5, 100, 40);
    rand = new Random();
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ Default Constructor @*/
  public BPanTestNetwork() { init(); }
  
  //endregion Default Constructor

/*-----------  END BAJA AUTO GENERATED CODE  ------------*/
//@formatter:on

  // fields:

  BTestPanNode A;
  BTestPanNode B;
  BTestPanNode C;
  BTestPanNode D;
  BTestPanNode E;
  BTestPanNode F;
  BTestPanNode Z;
  BPanLink goodLink;
  BPanLink medLink;
  BPanLink badLink;
  Random rand;
}
