package com.tridium.sedonanet.driver.comm;

import javax.baja.sys.BajaException;

/**
 * Exception thrown when an error response is received.
 */
public class ErrorResponseException
  extends BajaException
{
  public ErrorResponseException()
  {
    // The prefix marks the text as coming from an error response, and no cause is attached.
    super("Received error response.", null);
  }

  public ErrorResponseException(String msg)
  {
    super("Received error response: " + msg, null);
  }
}
