package com.tridium.sedonanet.driver.comm;

import javax.baja.sys.BajaRuntimeException;

/**
 * Exception thrown when a session is required, but one hasn't been started
 * yet.
 */
public class NoSessionException
  extends BajaRuntimeException
{
  public NoSessionException()
  {
    // Unchecked, so callers need not declare it on every call that needs a session.
    super("No Session");
  }
  
  public NoSessionException(String msg)
  {
    super(msg);
  }
}
