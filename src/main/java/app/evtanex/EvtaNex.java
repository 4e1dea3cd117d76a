/*
 * Fixed-point arithmetic in 16.16 format, where 65536 stands for 1.0. Both hypot and fixedSqrt
 * square their inputs, shift the squares back to 16.16, and add them. They then take the root with
 * isqrtScaled, or, when fixedSqrt gets a nonzero estimate, with five Newton steps.
 */
package app.evtanex;

public final class EvtaNex
{
	/**
	 * The 64-bit product keeps every bit before the shift; for example 2.0 times 1.5 is 131072 *
	 * 98304 >> 16 = 196608, which is 3.0.
	 */
	public static final int mul(int a, int b)
	{
		return (int)((((long)a * (long)b) >> 16));
	}
	
	public static final int fixedSqrt(int operand_1, int operand_2, int operand_3)
	{
		long long_operand_1 = operand_1;
		long long_operand_2 = operand_2;
		
		long sum_of_squares = (((long_operand_1 * long_operand_1) >> 16) + ((long_operand_2 * long_operand_2) >> 16));
		
		long result = operand_3;
		
		// A zero estimate gives Newton no starting point, so the digit method is used instead.
		if (result == 0)
			result = isqrtScaled(sum_of_squares);
		else
		{
			// Newton iterations starting from the given estimate
			for (int iteration = 0; iteration < 5; ++iteration)
				result = result - (((((result * result) >> 16) - sum_of_squares) << 16) / (result << 1));
		}
		
		return (int)(result);
	}
	
	/**
	 * Takes the integer square root of x, then shifts it left 8, which turns a 16.16 input into a
	 * 16.16 root: for 4.0, x is 262144, the root is 512, and 512 << 8 is 131072, or 2.0. Zero or
	 * negative x skips both loops and gives 0.
	 */
	public static long isqrtScaled(long x)
	{
		long slot1 = 0;
		long slot2 = 1;
		long remaining = x;
		
		// find the highest power of 100 not above x
		while (remaining > 0)
		{
			long next = slot2 * 100;
			
			remaining = x / next;
			slot1 = slot2;
			slot2 = next;
		}
		
		slot2 = 0;
		
		// digit-by-digit square root, one decimal digit per pair of digits
		while (slot1 > 0)
		{
			long scaled = x / slot1;
			
			long base = 10 * slot2;
			long candidate = base;
			long limit = base + 10;
			
			while (candidate < limit)
			{
				if (candidate * candidate > scaled)
					break;
				
				slot2 = candidate;
				
				++candidate;
			}
			
			slot1 /= 100;
		}
		
		return slot2 << 8;
	}

	/**
	 * A zero divisor yields Integer.MAX_VALUE instead of throwing.
	 */
	public static final int div(int a, int b)
	{
		return b == 0 ? Integer.MAX_VALUE : (int)((((long)a << 16) / b));
	}
	
	public static final int hypot(int x, int y)
	{
		long x_squared = ((long)x * (long)x) >> 16;
		long y_squared = ((long)y * (long)y) >> 16;
		long sum = x_squared + y_squared;
		
		return (int)isqrtScaled(sum);
	}
}
