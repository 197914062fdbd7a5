/*
 * Declares native random helpers that take a from/to range and return an int.
 */
package SyvaRa.SpeedForge;

public class NativeLib 
{
	public native int 	GetRandomFloat(float from,float to);
	public native int 	GetRandomInt(int from,int to);
}
