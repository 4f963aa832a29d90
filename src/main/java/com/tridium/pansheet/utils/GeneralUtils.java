package com.tridium.pansheet.utils;

/**
 * Class for storing general utilities.
 */
public class GeneralUtils
{
	private static final int KnuthsAValue = 0x9e3779b9;
	private static final int INT_SIZE = 32;
	private static final int K = 10; // For 2^10 == 1024 buckets.
	/**
	* The Knuth hash function to compute the bucket number for an int key.
	* 
	* @param key the key for which to compute the hash value
	* @return the hash value for the given key
	*/
	public static int hash( int key )
	{
	int a = KnuthsAValue; 
	int shift = INT_SIZE - K;
	int product = key * a;
	// Unsigned shift by 32 - K keeps the top K bits of the wrapped product, so the result is
	// always 0..1023.
	return (product>>>shift);
	}
}
