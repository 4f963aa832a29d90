/*
 * Exception that SoxCommSession.request throws when every attempt ends with no reply and no error.
 */
package com.tridium.sedonanet.driver.comm;

import javax.baja.sys.BajaException;

public class TimeOutException extends BajaException 
{
public TimeOutException() { super("Timeout", null); }
public TimeOutException(String  s) { super(s, null); }
}
