/*
 * Checks that the random helpers stay in range and vary between calls, and that clamp limits a
 * value at both ends.
 */
package SyvaRa.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MathUtilsTest
{
	@Test
	public void randomCallsInOneLoopGiveDifferentValues()
	{
		Set<Integer> ints = new HashSet<Integer>();
		Set<Float> floats = new HashSet<Float>();
		for (int i = 0; i < 20; i++)
		{
			int n = MathUtils.getRandomInt(0, 1000000);
			assertTrue(n >= 0 && n <= 1000000);
			ints.add(n);
			floats.add(MathUtils.getRandomFloat());
			floats.add(MathUtils.getRandomFloat(0f, 1f));
		}
		// More than 10 distinct ints out of 20 rules out one value repeated each call; the float
		// set gets 40 draws from two methods, so more than 20 needs both to vary.
		assertTrue(ints.size() > 10);
		assertTrue(floats.size() > 20);
	}

	@Test
	public void clampKeepsTheValueInsideTheRange()
	{
		assertEquals(1f, MathUtils.clamp(5f, 0f, 1f), 0f);
		assertEquals(0.5f, MathUtils.clamp(0.5f, 0f, 1f), 0f);
		assertEquals(-1f, MathUtils.clamp(-2f, -1f, 1f), 0f);
	}
}
