/*
 * Stores a PAN as a self-contained component: copies of the PAN nodes sit in the nodes folder,
 * keyed by their slot-escaped toString text, and each copy carries dynamic BPanLink properties
 * named by the escaped id of the neighbouring node. A dynamic "root" string holds the escaped id
 * of the root node. barsMap answers signal-bar queries from stored text values. Nodes and links
 * are filled in through add(LinkPair) and setRoot; loadPanGraph later turns them back into graph
 * links, using the property names to find each link's far node.
 */
package com.tridium.pansheet.export;

import com.tridium.nsedona.pan.BIPanNetwork;
import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.nsedona.pan.IPanGraph;
import com.tridium.nsedona.pan.LinkPair;
import com.tridium.util.EscUtil;

import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;
import javax.baja.util.BNameMap;
import javax.baja.util.IntHashMap;

public class BExportedPan extends BComponent implements BIPanNetwork
{
  /*
  ------------------------------------------------------
  properties
  ------------------------------------------------------
  This property stores the set of exported pan nodes
  */
  public static final Property nodes = newProperty(0, new BFolder(), null);
  public BFolder getNodes() { return (BFolder)get(nodes); }
  public void setNodes(BFolder v) { set(nodes, v, null); }

  /*
  ------------------------------------------------------
  properties
  ------------------------------------------------------
  This property maps the integer RSSI level to its
  signal bar count
  */
  public static final Property barsMap = newProperty(5, BNameMap.DEFAULT, null);
  public BNameMap getBarsMap() { return (BNameMap)get(barsMap); }
  public void setBarsMap(BNameMap v) { set(barsMap, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExportedPan.class);

  IntHashMap bars;

  public void setRoot(BPanNode node)
  {
    if (node == null) return;
    // The node's escaped id is stored rather than the node itself, so getRoot resolves it through
    // the nodes folder and returns null if no node with that id was added.
    add("root", BString.make(esc(node)), 1);
  }

  public BPanNode getRoot()
  {
    BValue root = get("root");
    return (root == null) ? null : getNode(root.toString());
  }

  /**
   * Adds a link pair to the set of exported nodes and links
   */
  public void add(LinkPair pair)
  {
    BPanNode a = addNode(pair.a);
    BPanNode b = addNode(pair.b);

    BPanLink aTob = (BPanLink)pair.aTob.newCopy(true);
    // The link copy is named by the far node's escaped id, which is the same name that far node
    // has in the nodes folder, so loadPanGraph can find the link's target through getNode.
    a.add(esc(b), aTob);

    BPanLink bToa = (BPanLink)pair.bToa.newCopy(true);
    b.add(esc(a), bToa);
  }

  /** Adds a node to the Node folder if it is not present and returns it */
  private final BPanNode addNode(BPanNode node)
  {
    // Lookup is by escaped id, so adding a pair that repeats a node reuses the first copy, and
    // later links attach to that copy.
    BPanNode gen = getNode(esc(node));

    if (gen == null)
      getNodes().add(esc(node), (gen = (BPanNode)node.newCopy(true)));

    return gen;
  }

  private final BPanNode getNode(String panNodeId)
  {
    return (BPanNode)getNodes().get(panNodeId);
  }

  private final String esc(BPanNode node)
  {
    return esc(node.toString());
  }

  private final String esc(String panNodeId)
  {
    return EscUtil.slot.escape(panNodeId);
  }

  /**
   * Loads the links and root of this network
   * into the given PAN graph object
   */
  public void loadPanGraph(IPanGraph graph)
  {
     BPanNode[] nodes = (BPanNode[])getNodes().getChildren(BPanNode.class);
    
     for (int nodeIdx = 0; nodeIdx < nodes.length; nodeIdx++)
     {
        BPanNode node = nodes[nodeIdx];

        // for each property that is a link of node
        Property[] props = node.getDynamicPropertiesArray();
        for (int propIdx = 0; propIdx < props.length; propIdx++)
        {
           // Only dynamic properties whose type is BPanLink are treated as links; other dynamic
           // properties on a node are skipped.
           if (props[propIdx].getType().is(BPanLink.TYPE))
           {
              BPanLink pLink = (BPanLink)node.get(props[propIdx]);
              graph.addLink(node, getNode(props[propIdx].getName()), pLink);
           }
        }
     }
     graph.setPanRoot(getRoot());
  }

  /**
   * Maps the RSSI to zeroBars, oneBar, etc.
   */
  public BSignalBars getSignalBars(int signalStrength)
  {
    // Keys are the signal strength as decimal text, e.g. -70 looks up "-70"; a strength with no
    // entry gives zeroBars.
    BFormat format = getBarsMap().get(Integer.toString(signalStrength));
    if (format == null) return BSignalBars.zeroBars;

    // The stored text must parse as an integer or parseInt throws; any parsed value not matching
    // the four named cases, including one above THREE_BARS, gives fourBars.
    switch (Integer.parseInt(format.toString()))
    {
    case BSignalBars.ZERO_BARS: return BSignalBars.zeroBars;
    case BSignalBars.ONE_BAR: return BSignalBars.oneBar;
    case BSignalBars.TWO_BARS: return BSignalBars.twoBars;
    case BSignalBars.THREE_BARS: return BSignalBars.threeBars;
    }
    
    return BSignalBars.fourBars;
  }

  public AgentList getAgents(Context cx)
  {
    AgentList agentList = super.getAgents(cx);
    // Moves the pansheet:PanSheetView agent to the head of the inherited agent list.
    agentList.toTop("pansheet:PanSheetView");
    return agentList;
  }

  public BExportedPan()
  {
    initFields();
  }

  private final void initFields()
  {
    bars = new IntHashMap(13);
  }
}
