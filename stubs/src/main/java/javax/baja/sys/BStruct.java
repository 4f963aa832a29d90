// Stand-in for Niagara's javax.baja.sys.BStruct: a complex value of frozen properties.
package javax.baja.sys;

public abstract class BStruct extends BComplex
{
}
