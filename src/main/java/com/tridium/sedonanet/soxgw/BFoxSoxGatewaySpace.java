/*
 * Client-side proxy space for a Sedona app that is reached through a gateway over a Fox session.
 * Structural edits are not applied locally: adding and removing components, adding links, and
 * deleting or undeleting are sent through the session's BSedonaChannel to the station, where
 * BSoxGatewaySpace performs them. A delete or undelete is followed by sync() so the proxy picks up
 * the result. The device schema is fetched over the same channel on first use and kept in the
 * schema field, and newInstance builds offline components from it. Slot writes, link removal,
 * renaming, reordering and loading by id print a stack trace and throw
 * UnsupportedOperationException.
 */
package com.tridium.sedonanet.soxgw;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.broker.BFoxGatewaySpace;
import com.tridium.nsedona.IntraMoveSedona;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.space.BGateway;
import com.tridium.sys.transfer.DeleteOp;
import com.tridium.util.ObjectUtil;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.space.Mark;
import javax.baja.sync.Transaction;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

import sedona.Component;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.offline.OfflineComponent;

/**
 * BFoxSoxGatewaySpace is the client side space for message-oriented gateway spaces.
 *
 */
public final class BFoxSoxGatewaySpace
  extends BFoxGatewaySpace
  implements BISedonaSpace
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BFoxSoxGatewaySpace.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
    
/**
 * Constructor.
 */
  public BFoxSoxGatewaySpace() {}

/**
 * Constructor.
 */
  public BFoxSoxGatewaySpace(BGateway gateway, BHost host, BISession session)
  {
    super(gateway, LexiconText.make("nsedona", "nav.soxSpace"));
    setTouchEnabled(true);
  }
  
  public final Type getType() { return TYPE; }  
  
  /// The returned host will be null if the gateway space is not yet mounted.
  public final BHost getHost() { return gateway.isMounted() ? super.getHost() : null; }
  
  /// The returned session will be null if the gateway space is not yet mounted.
  public final BISession getSession() { return gateway.isMounted() ? super.getSession() : null; }

  /// Navigation Ord relative to Session root
  public final BOrd getAbsoluteOrd() { return gateway.getNavOrd(); }
    
  /// Return absolute navigation Ord for components SyncBuffer.
  /// The interpretation of these Ords will be ORD scheme specific.
  public final BOrd getNavOrd()
  {
    // Appends a slot:/ query to the gateway's nav ord, so components in the sync buffer are
    // addressed by slot path below the gateway.
    return BOrd.make(gateway.getNavOrd(), "slot:/");  
  }

  public final Transaction newTransaction(Context cx)
  {
    // A true CopyOfflineToGatewayHackFacet switches to a SedonaSyncBuffer bound to this space; a
    // null context, or a facet that is missing or false, falls through to the superclass
    // transaction.
    if (cx != null && cx.getFacets().getb("CopyOfflineToGatewayHackFacet", false)) {
      return new SedonaSyncBuffer(this, cx);
    }
    
    return super.newTransaction(cx);
  }
  
  private final BSedonaChannel getSedonaChannel()
  {
    // Looks up the channel registered under the "sedona" name on this session's connection; every
    // remote operation in this class goes through it, so a live Fox session is needed.
    return (BSedonaChannel)getFoxSession().getConnection().getChannels().get(BSedonaChannel.Channel, BSedonaChannel.TYPE);
  }  
//////////////////////////////////////////////////////////////////////////
// BISedonaSpace
//////////////////////////////////////////////////////////////////////////    

  public final Schema getSchema() throws Exception
  {
    // Loaded over the channel using the gateway's handle ord and then kept for the life of this
    // space, so only the first call costs a round trip.
    if (schema == null)
      schema = getSedonaChannel().loadSchema(gateway.getHandleOrd());

    return schema;
  }

  public final Component newInstance(String typeName) throws Exception
  {
    // Builds an offline component from the schema's type of that name, so the first call may
    // trigger the schema load.
    return new OfflineComponent(getSchema().type(typeName));
  }

  public final Component loadSedonaComponent(int id)
  {
    Thread.dumpStack();
    throw new UnsupportedOperationException();    
  }

////////////////////////////////////////////////////////////////////////
// SOX Component Operations
////////////////////////////////////////////////////////////////////////

  public final void set(BSedonaComponent comp, Slot slot, Value value) throws Exception
  {
    Thread.dumpStack();
    throw new UnsupportedOperationException();    
  }

  public final BSedonaComponent addComponent(
    Component parent, sedona.Type type, String name, Value[] config) throws Exception
  {
    return getSedonaChannel().addComponent(gateway, parent, type, name, config);
  }

  public final void addLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot)
    throws Exception
  {
    getSedonaChannel().addLink(gateway, fromComp, fromSlot, toComp, toSlot);
  }

  public final void removeComponent(Component comp) throws Exception
  {
    getSedonaChannel().removeComponent(gateway, comp);
  }

  public final void removeLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot)
    throws Exception
  {
    Thread.dumpStack();
    throw new UnsupportedOperationException();    
  }

  public final void rename(Component comp, String newName) throws Exception
  {
    Thread.dumpStack();
    throw new UnsupportedOperationException();
  }
  
  public final void reorder(Component comp, int[] reorder) throws Exception
  {
    Thread.dumpStack();
    throw new UnsupportedOperationException();    
  }

////////////////////////////////////////////////////////////////
// Fox Spaces
////////////////////////////////////////////////////////////////

  public final Object fw(int id, Object a, Object b, Object c, Object d)
  {
    switch (id)
    {
      // Space operations
      case 113:  throw new IllegalStateException();
      case 114:  return new IntraMoveSedona(this);
      // Unique names follow the same rule as SedonaSyncBuffer.
      case 111:  return fwGenerateUniqueName((String)a, (ObjectUtil.NameContainer)b);  

      // Delete and undelete operations
      case 106:  return delete((FoxSoxDeleteOp)a, false);
      // The two delete ids differ only in the undo flag passed to delete.
      case 107:  return delete((FoxSoxDeleteOp)a, true);
      // Wraps the mark and context in a FoxSoxDeleteOp, which later carries the undoId that an
      // undo must send back.
      case 112:  return new FoxSoxDeleteOp((Mark)a, (Context)b);      
 
    }

    // Ids not handled here fall through to the superclass.
    return super.fw(id, a, b, c, d);
  }
  
  protected final String fwGenerateUniqueName(String base, ObjectUtil.NameContainer kids)
  {
    return SedonaSyncBuffer.generateUniqueName(base, kids);  
  }
  
////////////////////////////////////////////////////////////////////////
// Delete and Undelete
////////////////////////////////////////////////////////////////////////

  private final DeleteOp delete(FoxSoxDeleteOp op, boolean undo)
  {
    try
    {
      // The channel stores the undoId from the station's reply in the op and returns that same op.
      op = getSedonaChannel().delete(op, undo, gateway);

      // Refreshes the proxy after the station's delete or undelete so the local view matches the
      // station.
      sync();

      return op;
    }
    catch (Throwable e)
    {
      // Any failure, including an exception rethrown from the station's reply, is logged and then
      // converted to a Fox session exception.
      log.error("deleteOp(): " + e);
      throw BFoxSession.toException(e);
    }    
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  private Schema schema;

}
