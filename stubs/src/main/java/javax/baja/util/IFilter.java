// Stand-in for Niagara's javax.baja.util.IFilter: accepts or refuses objects.
package javax.baja.util;

public interface IFilter
{
  boolean accept(Object obj);
}
