// Stand-in for Niagara's javax.baja.naming.BHost: a machine that spaces and sessions live on.
package javax.baja.naming;

import javax.baja.sys.BObject;

public abstract class BHost extends BObject
{
}
