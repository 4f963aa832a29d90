// Stand-in for the Sedona Framework's sedona.sox.Msg: a Sox message: [command u1] [reply number u1] [body].
// Requests have a lower-case command, responses its upper-case, failures '!'.
package sedona.sox;

import sedona.Buf;

public class Msg extends Buf
{
  public Msg() { }
  public Msg(byte[] bytes) { super(bytes); }

  /** A request for that command; the reply number is set when it is sent */
  static Msg request(int cmd)
  {
    Msg m = new Msg();
    m.u1(cmd);
    m.u1(0);
    return m;
  }

  public int replyNum() { return bytes[1] & 0xff; }
  public void setReplyNum(int num) { bytes[1] = (byte)num; }
}
