/*
 * Fox channel named "sedona" that carries Sedona app edits between a client proxy space and the
 * station's BSoxGatewaySpace. Each public method runs on the client and builds a request that
 * names the target gateway by its handle ord. process and circuitOpened run on the station: they
 * dispatch on the command string, resolve that ord back to the BSoxGatewaySpace and apply the
 * change there. Most operations use a synchronous request and response. Delete and undelete use a
 * circuit instead, so the mark of objects to delete can be streamed after the request message. The
 * station keeps the last DeleteOp per gateway space in a static map so a later undo request can
 * find and reverse it. Schemas travel as binary blobs and kit manifests as XML, and missing
 * manifests are fetched on demand.
 */
package com.tridium.sedonanet.soxgw;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.space.BGateway;
import com.tridium.sys.transfer.DeleteOp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.baja.io.ValueDocDecoder;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Buf;
import sedona.Component;
import sedona.KitPart;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.manifest.KitManifest;
import sedona.manifest.ManifestDb;
import sedona.xml.XParser;
import sedona.xml.XWriter;

public class BSedonaChannel
  extends BFoxChannel
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaChannel.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
    
/**
 * Constructor.
 */
 public BSedonaChannel() { super(Channel); }

  public Type getType()
  {
    return TYPE;
  }

  public FoxResponse process(FoxRequest request)
    throws Throwable
  {
    String cmd = request.command;

    // Request commands handled on the station side; any other command is rejected with its name as
    // the message.
    if      (cmd == "addComponent")            return addComponent(request);
    else if (cmd == "addLink")                 return addLink(request);
    else if (cmd == "removeComponent")         return removeComponent(request);
    else if (cmd == "manifests")               return fetchManifests(request);
    else if (cmd == "schema")                  return schema(request);
    else throw new UnsupportedOperationException(cmd);
  }

  public void circuitOpened(FoxCircuit circuit)
    throws Throwable
  {
    String cmd = circuit.command;

    // deleteOp is the only circuit command and serves both delete and undelete.
    if (cmd == "deleteOp")
      delete(circuit);
    else throw new UnsupportedOperationException(cmd);
  }

  private final FoxRequest encodeGateway(FoxRequest req, BGateway g)
  {
    // Every request names its target gateway by handle ord under the gw key, which
    // decodeGatewaySpace reads back on the station.
    req.add("gw", g.getHandleOrd().encodeToString());
    
    return req;
  }
  
  private final BSoxGatewaySpace decodeGatewaySpace(FoxMessage com)
    throws Exception
  {
    // Resolves the gw handle ord against this channel's space; the target must be a
    // BSoxDeviceGateway or the cast fails.
    BOrd deviceOrd = (BOrd)BOrd.DEFAULT.decodeFromString(com.getString("gw"));

    BSoxDeviceGateway gateway = (BSoxDeviceGateway)deviceOrd.get(getSpace());
    
    return (BSoxGatewaySpace)gateway.getGatewaySpace();
  }
  
  private final BSedonaComponent sedonaComponent(int id, BSoxGatewaySpace space)
  {
    // Components are looked up by handle ord within the gateway space; for example, id 5 resolves
    // "h:5".
    return (BSedonaComponent)BOrd.make("h:" + id).get(space);
  }
  
////////////////////////////////////////////////////////////////
// Delete and Undelete
////////////////////////////////////////////////////////////////  

  public FoxSoxDeleteOp delete(FoxSoxDeleteOp op, boolean undo, BGateway g) 
    throws Exception
  {
    if (isTraceOn()) trace("c:delete undo=" + undo);

    FoxRequest request = makeRequest("deleteOp");
    
    encodeGateway(request, g);
    
    request.add("undo", undo);
    // An undo sends only the id the station returned for the earlier delete; there is no mark to
    // stream.
    if (undo) request.add("undoId", op.undoId);
    
    // Start deleteOp channel and send request
    FoxCircuit circuit = openCircuit("deleteOp");
    circuit.writeMessage(request);
    // For a plain delete, the op's mark is written on the circuit stream right after the request
    // message, and the station reads them in that same order.
    if (!undo) {
      OutputStream out = circuit.getOutputStream();
      op.write(out);
      out.flush();
    }
    
    // Handle response
    FoxMessage reply = circuit.readMessage();
    circuit.close();
    
    // A reply with an exception field is turned back into the station's exception; otherwise the
    // undoId is copied into op so a later undo can send it.
    String exception = reply.getString("exception", null);
    if (exception != null)
      throw Fox.exceptionTranslator.messageToException(reply);

    op.undoId = reply.getInt("undoId");
    return op;
  }
  
  private final void delete(FoxCircuit circuit)
    throws Exception
  {
    // The request message must be read before the mark stream that follows it on a delete.
    FoxMessage request = circuit.readMessage();
    boolean undo       = request.getBoolean("undo");
    BSoxGatewaySpace s   = decodeGatewaySpace(request);

    if (isTraceOn()) trace("s:delete undo=" + undo);

    // If this is not an undo operation, then read in a mark
    // stream that specifies which objects to delete. 
    
    InputStream inStream = circuit.getInputStream();

    // Handle response
    FoxMessage response = new FoxMessage();
    try
    {
      if (undo)
      {
        int id = request.getInt("undoId");
        
        DeleteOp del; 
        synchronized (spaceToDelOp) 
        { 
          // Only one DeleteOp is kept per gateway space, so only the most recent delete there can
          // be undone.
          del = (DeleteOp)spaceToDelOp.get(s); 
        }
        
        if (del == null)
          throw new NullPointerException("no delete operation to undo: " + id);

        // The undoId is the DeleteOp's hashCode, so an undo for an older or unrelated delete is
        // refused.
        if (del.hashCode() != id)
          throw new IllegalArgumentException("undoId does not match" + del.hashCode() + " <> " + id);
        
          del.undelete();
          response.add("undoId", -1);
      }
      else
      {
        // The mark is read from the circuit's input stream and turned into a DeleteOp by the
        // space's fw hook, using the session context.
        DeleteOp del = (DeleteOp)s.fw(
                                      112, 
                                      FoxSoxDeleteOp.toMark(s, inStream), 
                                      getSessionContext(), 
                                      null, 
                                      null);
        
        // Delete the objects.
        del.delete();
        
        // Replaces any earlier op for this space; the map is static and shared by all channel
        // instances, so access to it is synchronized.
        synchronized (spaceToDelOp) { spaceToDelOp.put(s, del); }
        response.add("undoId", del.hashCode());
      }
    }
    catch (Exception e) 
    {
      // A failure is sent back as an exception message, which the client's delete rethrows, and
      // the success response is not written.
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e)); 
      circuit.close();
      return;
    }
    
    circuit.writeMessage(response);
    circuit.flush();
  }

////////////////////////////////////////////////////////////////
// Add Component and Links
////////////////////////////////////////////////////////////////  

  public BSedonaComponent addComponent(
    BGateway g, Component parent, sedona.Type type, String name, Value[] config) 
    throws Exception
  {
    FoxRequest request = makeRequest("addComponent");
    
    encodeGateway(request, g);
    
    request.add("p", parent.id());
    request.add("t", type.qname);
    request.add("n", name);
    
    // Each config value is sent as its type id plus its string encoding; the station rebuilds it
    // from the default value for that type id.
    for (int i=0; i<config.length; ++i)
    {
      FoxMessage msg = new FoxMessage();
      msg.add("id", config[i].typeId());
      msg.add("val", config[i].encodeString());
      
      request.add("v", msg);      
    }
    
    FoxMessage reply = sendSync(request);
    
    // The station replies with the new component marshalled as a value document under key a.
    String cmpDoc = reply.getString("a");
    return (BSedonaComponent)ValueDocDecoder.unmarshal(cmpDoc);
  }
  
  private final FoxResponse addComponent(FoxRequest request)
    throws Exception
  {
    FoxResponse response    = new FoxResponse(request);
    BSoxGatewaySpace space    = decodeGatewaySpace(request);
    BSedonaComponent parent = sedonaComponent(request.getInt("p"), space);
    String typeName         = request.getString("t");
    // Types are resolved by qualified name in the station's own schema, so an unknown name fails
    // before anything is added.
    sedona.Type type        = space.getSchema().type(typeName);

    if (type == null)
      throw new IllegalArgumentException("Schema does not support type: " + typeName);

    String name             = request.getString("n");
    FoxTuple[] configVals   = request.list("v"); 
 
    Value[] vals = new Value[configVals.length];
    for (int i = 0; i < configVals.length; ++i)
    {
      FoxMessage msg = (FoxMessage)configVals[i];
      
      // Decoding is done through the type's default value, which mirrors the typeId and
      // encodeString pair the client sent.
      Value defaultV = Value.defaultForType(msg.getInt("id"));
      vals[i] = defaultV.decodeString(msg.getString("val"));
    }

    BSedonaComponent res = space.addComponent(parent.s(), type, name, vals);
    response.add("a", ValueDocEncoder.marshal(res));
     
    return response;
  }

  public void addLink(BGateway g, Component fromComp, Slot fromSlot, Component toComp, Slot toSlot)
    throws Exception
  {
    FoxRequest request = makeRequest("addLink");
    
    encodeGateway(request, g);
    
    request.add("fc", fromComp.id());
    // Slots travel by numeric id and are looked up again on each component's type on the station.
    request.add("fs", fromSlot.id);
    request.add("tc", toComp.id());
    request.add("ts", toSlot.id);
    
    // Send request
    sendSync(request);
  }

  private final FoxResponse addLink(FoxRequest request)
    throws Exception
  {
    FoxResponse res    = new FoxResponse(request);
    BSoxGatewaySpace s = decodeGatewaySpace(request);

    BSedonaComponent fromComp = sedonaComponent(request.getInt("fc"), s);
    Slot fromSlot             = fromComp.stype().slot(request.getInt("fs"));
    BSedonaComponent toComp   = sedonaComponent(request.getInt("tc"), s);
    Slot toSlot               = toComp.stype().slot(request.getInt("ts"));
    
    s.addLink(fromComp.s(), fromSlot, toComp.s(), toSlot);
    
    return res;
  }

////////////////////////////////////////////////////////////////
// Remove Component and Links
////////////////////////////////////////////////////////////////  

  public void removeComponent(BGateway g, Component comp)
    throws Exception
  {
    FoxRequest request = makeRequest("removeComponent");
    
    encodeGateway(request, g);
    
    request.add("id", comp.id());
    
    // Send request
    sendSync(request);
  }

  private final FoxResponse removeComponent(FoxRequest request)
    throws Exception
  {
    FoxResponse res    = new FoxResponse(request);
    BSoxGatewaySpace s = decodeGatewaySpace(request);
    
    BSedonaComponent comp = sedonaComponent(request.getInt("id"), s);
    
    s.removeComponent(comp.s());
    
    return res;
  }

////////////////////////////////////////////////////////////////
// Kit Manifest Operations
////////////////////////////////////////////////////////////////

  public Schema loadSchema(BOrd handle)
    throws Exception  
  {
    FoxRequest request = makeRequest("schema");
    request.add("ord", handle.encodeToString());
    FoxResponse response = sendSync(request);

    // The schema arrives as a binary blob; decoding fails with MissingKitManifestException when
    // the local ManifestDb lacks a kit manifest the schema names.
    Buf buf = new Buf(response.getBlob("schema"));
    for(int i=0; true; ++i)
    {
      try
      {
        // Rewinds before each attempt, because a failed decode may have moved the position.
        buf.seek(0);
        return Schema.decodeBinary(buf);
      }
      catch(Schema.MissingKitManifestException e)
      {
        // The first failure fetches the missing manifests from the station and retries; a second
        // failure is rethrown, so there are at most two decode attempts.
        if (i > 0) throw e;

        KitPart[] missing = e.parts;

        for(int j=0; j<missing.length; ++j)
          fetchManifests(missing);          
      }
    }    
  }
  
  private final FoxResponse schema(FoxRequest request) throws Exception
  {
    FoxResponse res       = new FoxResponse(request);
    BOrd ord              = (BOrd)BOrd.DEFAULT.decodeFromString(request.getString("ord"));
    BSoxDeviceGateway dev = (BSoxDeviceGateway)ord.get(getSpace());
    BSoxGatewaySpace s    = (BSoxGatewaySpace)dev.getGatewaySpace();
    
    Buf buf = new Buf();
    s.getSchema().encodeBinary(buf);
    // The binary encoding of the station's schema is sent as the blob that loadSchema decodes.
    res.add("schema", buf.trim());
    
    return res;
  }

  public void fetchManifests(KitPart[] missing) throws Exception
  {
    // request entire batch of missing parts
    FoxRequest request = makeRequest("manifests");
    // All missing kit keys go in one request as repeated m entries, and the reply holds each
    // manifest's XML under its key.
    for(int i=0; i<missing.length; ++i)
      request.add("m", missing[i].key);
    FoxResponse response = sendSync(request);

    // save batch of manifests
    for(int i=0; i<missing.length; ++i)
      ManifestDb.save(KitManifest.fromXml(XParser.make("sedona", response.getString(missing[i].key.intern())).parse()));
  }  

  private final FoxResponse fetchManifests(FoxRequest request) throws Exception
  {
    FoxResponse res = new FoxResponse(request);

    String[] keys = request.listStrings("m");
    for(int i=0; i<keys.length; ++i)
    {
      try
      {
        // The station loads each requested manifest from its own ManifestDb and encodes it as XML;
        // a failure on any key is printed and aborts the whole reply.
        KitManifest manifest = ManifestDb.load(KitPart.parse(keys[i]));

        Buf buf = new Buf();
        XWriter out = new XWriter(buf.getOutputStream());
        manifest.encodeXml(out);
        out.close();

        res.add(keys[i], new String(buf.trim()));

      }
      catch(Exception e)
      {
        e.printStackTrace();
        throw e;
      }
    }

    return res;
  }
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private static final Map spaceToDelOp = new HashMap();
  
  /**
   * Name under which this channel is registered on the Fox prototype and looked up on a
   * connection.
   */
  public static final String Channel = "sedona";
}
