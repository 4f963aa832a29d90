// Stand-in for the Sedona Framework's sedona.Constants: the ids of the predefined value types.
package sedona;

public interface Constants
{
  int voidId   = 0;
  int boolId   = 1;
  int byteId   = 2;
  int shortId  = 3;
  int intId    = 4;
  int longId   = 5;
  int floatId  = 6;
  int doubleId = 7;
  int bufId    = 8;
}
