package app.anim.curve;

import app.util.TrigTable;

/**
 * Builds lookup tables of fixed-point interpolation weights used by the
 * animation engine. A table has one entry per step and ends at 65536
 * (1.0 in 16.16 fixed-point). Different tables control the shape of an
 * animation: linear, sine-table based, cosine-table based, or the linear
 * curve mirrored around the cosine-table one.
 */
public final class CurveTable
{
	// Builds a straight-line table of interpolation weights, spreading evenly from 0 to 65536.
	private static int[] buildLinear(int count)
	{
		// Fewer than 2 steps gives a one-entry table that jumps straight to 1.0.
		if (count < 2)
		{
			return new int[]
			{ 0x10000 };
		}

		int[] result = new int[count];
		// Count 5 gives steps of 16384: 0, 16384, 32768, 49152, 65536.
		int stepSize = 65536 / (count - 1);
		int accumulator = 0;

		for (int i = 0; i < count; i++)
		{
			result[i] = accumulator;
			accumulator += stepSize;
		}

		// Integer division can fall short: count 4 reaches only 65535, so the last entry is
		// forced.
		result[count - 1] = 65536;
		return result;
	}

	public static int[] generate(int count, int curveId)
	{
		int[] table;

		switch (curveId)
		{
			case 1:
				table = buildLinear(count);
				break;
			case 2:
				table = buildSineCurve(count);
				break;
			case 3:
				table = buildCosineCurve(count);
				break;
			case 4:
				// Fewer than 2 steps gives a one-entry table that jumps straight to 1.0.
				if (count < 2)
				{
					table = new int[]
					{ 0x10000 };
				}
				else
				{
					int[] linear = buildLinear(count);
					int[] cosine = buildCosineCurve(count);
					table = new int[count];

					for (int j = 0; j < count; j++)
					{
						// Mirrors the cosine curve around the linear one: entry = 2 * linear -
						// cosine.
						int offset = cosine[j] - linear[j];
						table[j] = linear[j] - offset;
					}
				}
				break;
			// Unknown ids fall back to the sine curve.
			default:
				table = buildSineCurve(count);
		}

		return table;
	}

	// Builds a table from TrigTable.sin sampled over 180 degrees, mapped as (65536 - value) / 2.
	private static int[] buildSineCurve(int count)
	{
		int[] result;

		if (count < 2)
		{
			result = new int[]
			{ 0x10000 };
		}
		else
		{
			result = new int[count];
			// 11796480 is 180 << 16. The accumulator holds degrees in 16.16 and is stepped evenly
			// over 180 degrees.
			int stepSize = 11796480 / (count - 1);
			int accumulator = 0;

			for (int i = 0; i < count; i++)
			{
				// After >> 8 the value is in 1/256 degrees. Its high part is the whole degree and
				// its low 8 bits blend two neighbouring table entries.
				int degree = accumulator >> 8;
				int wholeDegree = degree >> 8;
				int fraction = degree % 256;
				int low = wholeDegree % 360;
				int sinLow = TrigTable.sin[low];
				int high = (wholeDegree + 1) % 360;
				int sinHigh = TrigTable.sin[high];
				int blended = sinLow * (256 - fraction) + sinHigh * fraction >> 8;
				// Subtraction binds tighter than the shift, so this is (0x10000 - blended) >> 1.
				result[i] = 0x10000 - blended >> 1;
				accumulator += stepSize;
			}

			result[count - 1] = 65536;
		}

		return result;
	}

	// Builds a table from TrigTable.cos sampled over 90 degrees.
	private static int[] buildCosineCurve(int count)
	{
		int[] result;

		if (count < 2)
		{
			result = new int[]
			{ 0x10000 };
		}
		else
		{
			result = new int[count];
			// 5898240 is 90 << 16, so the range covered is 90 degrees.
			int stepSize = 5898240 / (count - 1);
			int accumulator = 0;

			for (int i = 0; i < count; i++)
			{
				int degree = accumulator >> 8;
				int wholeDegree = degree >> 8;
				int fraction = degree % 256;
				int low = wholeDegree % 360;
				int cosLow = TrigTable.cos[low];
				int high = (wholeDegree + 1) % 360;
				int cosHigh = TrigTable.cos[high];
				int blended = cosLow * (256 - fraction) + cosHigh * fraction >> 8;
				result[i] = blended;
				accumulator += stepSize;
			}

			result[count - 1] = 65536;
		}

		return result;
	}
}
