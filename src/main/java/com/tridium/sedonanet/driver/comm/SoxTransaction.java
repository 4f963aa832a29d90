/*
 * One pooled request/reply slot. It holds the tag that is matched against a reply number, the
 * outgoing and response messages, and the exception and timeout flag set on each attempt. It also
 * keeps timing figures and the next link used by the manager's free list. clear resets the fields
 * for each use but keeps startTime, finishTime and delta, which toString still prints.
 */
package com.tridium.sedonanet.driver.comm;

class SoxTransaction
  extends Object
{

  protected SoxTransaction() { initFields(); clear();}

  private final void initFields()
  {
    next = null;
  }


  void  clear()
  {
    outgoingMessage = null;
    responseMessage = null;
    // -1 marks a tag that is not yet assigned; the manager assigns 1 to 255 on checkout.
    tag           = -1;
    exception     = null;
    endTime       = 0;
    timeOut       = false;
    next          = null;
  }


  public String  toString()
  {
    StringBuffer sb = new StringBuffer("SoxTrans:");
    sb.append(" out=").append(outgoingMessage).append(" in=").append(responseMessage)
    .append(" tag=").append(tag).append(" exc=").append(exception)
    .append(" end=").append(endTime).append(" tOut=").append(timeOut)
    .append(" sta=").append(startTime).append(" fin=").append(finishTime).append(" delta=").append(delta)
    ;
    if(next != null)
      sb.append(" -->").append(next.tag);
    else 
      sb.append(" --");
    return sb.toString();
  }

  SoxMsg      outgoingMessage;
  SoxMsg      responseMessage;
  int             tag;
  Exception       exception;
  long            endTime;
  boolean         timeOut;
  long            startTime;
  long            finishTime;
  long            delta;
  /**
   * Links free transactions into the manager's singly linked free list and is null while the
   * transaction is in use.
   */
  SoxTransaction  next;
}
