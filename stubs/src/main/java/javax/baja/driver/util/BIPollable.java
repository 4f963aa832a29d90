// Stand-in for Niagara's javax.baja.driver.util.BIPollable: something a BPollScheduler polls.
package javax.baja.driver.util;

import javax.baja.sys.BInterface;

public interface BIPollable extends BInterface
{
  /** How often to poll it */
  public BPollFrequency getPollFrequency();
}
