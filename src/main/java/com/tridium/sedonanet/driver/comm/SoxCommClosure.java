/*
 * Package-private final holder for a single SoxComm reference, fixed at construction.
 */
package com.tridium.sedonanet.driver.comm;

final class SoxCommClosure
{
  final SoxComm soxComm;

  SoxCommClosure(SoxComm soxComm)
  {
    this.soxComm = soxComm;
  }
}
