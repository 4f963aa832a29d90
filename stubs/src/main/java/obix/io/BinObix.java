// Stand-in for the oBIX toolkit's obix.io.BinObix: the binary oBIX encoding. One object is
// [code | null flag (1)] then its value: Bool 8 [u1 0/1], Int 12 [i8], Real 16 [f8 IEEE],
// Str 20 and Uri 24 [UTF-8 bytes, 0]; all big-endian. A null object still carries its value.
package obix.io;

public interface BinObix
{
  int BOOL = 8;
  int INT  = 12;
  int REAL = 16;
  int STR  = 20;
  int URI  = 24;
  int NULL_FLAG = 1;
}
