// Stand-in for Niagara's javax.baja.util.IFuture: the handle of work posted to run later.
package javax.baja.util;

public interface IFuture
{
}
