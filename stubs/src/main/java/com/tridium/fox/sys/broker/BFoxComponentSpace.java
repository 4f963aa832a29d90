// Stand-in for Niagara's com.tridium.fox.sys.broker.BFoxComponentSpace: a component space seen
// through a Fox session (the Workbench side). In one process the proxied components are the
// station's own objects, so there is nothing to pull on sync.
package com.tridium.fox.sys.broker;

import com.tridium.fox.sys.BFoxSession;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sync.Transaction;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

public class BFoxComponentSpace extends BComponentSpace
{
  public BFoxComponentSpace(String name, LexiconText lexText, BOrd ordInHost)
  {
    super(name, lexText, ordInHost);
  }

  /** The Fox session this space is seen through */
  public BFoxSession getFoxSession() { return (BFoxSession)getSession(); }

  /** A transaction to batch changes made through this space */
  public Transaction newTransaction(Context cx) { return new Transaction(cx); }

  /** Bring the proxies up to date with the station: they are the station's own objects here */
  public void sync() { }

  public static final Type TYPE = Sys.loadType(BFoxComponentSpace.class);
  public Type getType() { return TYPE; }

  protected static final Log log = Log.getLog("fox.broker");
}
