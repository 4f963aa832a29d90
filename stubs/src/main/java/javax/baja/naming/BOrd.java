// Stand-in for Niagara's javax.baja.naming.BOrd: an object resolution descriptor, kept as text.
package javax.baja.naming;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd extends BSimple
{
  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }
  public static BOrd make(BOrd base, String child) { return base == null || base.isNull() ? make(child) : make(base.s + "|" + child); }
  public static BOrd make(OrdQuery q) { return make(q.getScheme() + ":" + q.getBody()); }
  public static BOrd make(BOrd base, BOrd child) { return make(base, child.s); }
  private BOrd(String s) { this.s = s; }

  public BObject decodeFromString(String s) { return make(s); }

  public BObject get(BObject base) { return get(base, null); }

  /**
   * Resolve against the base's space (the station when the base is not mounted):
   * station:, slot:/path, h:handle, service:module:Type and file: parts, left to right. A part after a
   * gateway goes into the gateway's space (the gateway's own scheme names that step). station: from a
   * space seen through a Fox session is that session's station.
   */
  public BObject get(BObject base, Context cx)
  {
    // The context cx is never used here, while Niagara passes the context into resolution.
    BObject cur = base;
    for (String q : s.split("\\|"))
    {
      int colon = q.indexOf(':');
      String scheme = q.substring(0, colon), body = q.substring(colon + 1);
      if (cur instanceof com.tridium.space.BGateway)
      {
        com.tridium.space.BGateway gw = (com.tridium.space.BGateway)cur;
        cur = gw.resolve(null, null).get();
        if (scheme.equals(gw.getGatewaySchemeId())) continue;
      }
      BComponentSpace space = cur instanceof BComponentSpace ? (BComponentSpace)cur
        : cur instanceof BComponent && ((BComponent)cur).isMounted() ? ((BComponent)cur).getComponentSpace()
        : BStation.space();
      // Only these schemes resolve here and any other throws UnresolvedException, whereas Niagara
      // resolves every scheme that its installed modules register.
      switch (scheme)
      {
        // local: leaves the current object unchanged here, whereas Niagara resolves it to the
        // local host.
        case "local": break;
        case "station":
          cur = space != null && space.getSession() instanceof com.tridium.fox.sys.BFoxSession
            ? ((com.tridium.fox.sys.BFoxSession)space.getSession()).getComponentSpace() : BStation.space();
          break;
        case "h": cur = space == null ? null : space.findByHandle(body); break;
        case "slot":
          BComplex c = body.startsWith("/") || !(cur instanceof BComplex) ? (space == null ? null : space.getRootComponent()) : (BComplex)cur;
          for (String n : body.split("/"))
            if (c != null && !n.isEmpty()) c = c.get(n) instanceof BComplex ? (BComplex)c.get(n) : null;
          cur = c;
          break;
        case "service": cur = javax.baja.sys.Sys.getService(javax.baja.sys.Sys.getType(body)); break;
        case "file": cur = javax.baja.file.BFileSystem.INSTANCE.findFile(new javax.baja.file.FilePath(body)); break;
        default: throw new UnresolvedException(s);
      }
      if (cur == null) throw new UnresolvedException(s);
    }
    return cur;
  }

  /** The ord's scheme:body parts */
  public OrdQuery[] parse()
  {
    String[] qs = s.split("\\|");
    OrdQuery[] r = new OrdQuery[qs.length];
    for (int i = 0; i < qs.length; i++)
    {
      String q = qs[i];
      int colon = q.indexOf(':');
      r[i] = new OrdQuery()
      {
        public String getScheme() { return q.substring(0, colon); }
        public String getBody() { return q.substring(colon + 1); }
      };
    }
    return r;
  }

  public boolean isNull() { return this == NULL; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);
  public Type getType() { return TYPE; }

  private final String s;
}
