// Stand-in for the Sedona Framework's sedona.dasp.DaspMessage: a message received on a DASP session.
package sedona.dasp;

public class DaspMessage
{
  DaspMessage(DaspSession session, byte[] payload)
  {
    this.session = session;
    this.payload = payload;
  }

  public DaspSession session() { return session; }
  public byte[] payload() { return payload; }

  private final DaspSession session;
  private final byte[] payload;
}
