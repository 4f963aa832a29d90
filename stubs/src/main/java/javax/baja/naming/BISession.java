// Stand-in for Niagara's javax.baja.naming.BISession: a session with a host.
package javax.baja.naming;

import javax.baja.sys.BInterface;

public interface BISession extends BInterface
{
}
