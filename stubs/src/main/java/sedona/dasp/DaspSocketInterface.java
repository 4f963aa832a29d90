// Stand-in for the Sedona Framework's sedona.dasp.DaspSocketInterface: a network interface a DASP socket
// works on (its subclasses say which).
package sedona.dasp;

public abstract class DaspSocketInterface
{
}
