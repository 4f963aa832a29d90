// Stand-in for Niagara's javax.baja.data.BIDataValue: a simple value that may be a facet value
// (BBoolean, BInteger, BLong, BDouble, BString, ... implement it).
package javax.baja.data;

import javax.baja.sys.BInterface;

public interface BIDataValue extends BInterface
{
}
