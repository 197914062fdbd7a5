package SyvaRa.Core;

/**
 * 16.16 fixed point helpers for GL_FIXED arrays.
 */
public final class FixedPointUtils
{
	// Truncates toward zero like vec3x(vec3); 1.5f gives 98304.
	public static int toFixed(float f)
	{
		return (int)(f * 65536f);
	}

	// No guard for b == 0.
	public static long divide(long a, long b)
	{
		return (a << 16) / b;
	}
}
