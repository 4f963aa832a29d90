// Stand-in for the Sedona Framework's sedona.sox.SoxComponentListener: told when a cached component changes.
package sedona.sox;

public interface SoxComponentListener
{
  /** mask: 1 tree, 2 config, 4 runtime */
  void changed(SoxComponent c, int mask);
}
