/*
 * Animates three glow rings, each an alpha ramp falling from 65536 to 32768 and a radius ramp
 * growing from startRadius to endRadius in 16.16 fixed point. init must run before updateGlow and
 * drawGlow, and again after any clearGlow, because those index the ramp entries that clearGlow
 * nulls. The rings start staggered in alpha, radius and rate. Once a ring's radius ramp stops,
 * that ring restarts at full alpha and the start radius with the base rate.
 */
package app.game.scene.effect;

import app.core.state.EvtaNex;
import app.core.state.ServerConfig;
import app.interpolation.Interpolator;
import game.fog.FogGrid;

public final class GlowEffect
{
	private static int baseRate;
	private static Interpolator[] alphaRamps;
	private static int sizeLimit;
	private static Interpolator[] scaleRamps;
	private static int[] levelRates = { 160, 130, 90 };
	private static int startRadius = 100;
	private static int endRadius = 180;
	private static int centerX = 536;
	/**
	 * Guards the one-time halving of centerX, so repeated init calls keep 268 instead of halving
	 * again.
	 */
	private static boolean configured = false;

	public static void init()
	{
		int i;
		if (!configured)
		{
			configured = true;
			sizeLimit = 76800;
			if (ServerConfig.tutorialDone)
			{
				centerX /= 2;
			}
		}
		// ServerConfig.retries must be 0 to 2 to index levelRates, giving 160, 130 or 90.
		baseRate = levelRates[ServerConfig.retries];
		alphaRamps = new Interpolator[3];
		scaleRamps = new Interpolator[3];
		int alpha = 65536;
		// Worked for the defaults: the step is 80*65536/3 = 1747626, so the rings start at radius
		// 6553600, 8301226 and 10048852 with alpha 65536, 54614 and 43692. With baseRate 160 their
		// rates are 160, 107 and 54.
		int radiusStep = (endRadius - startRadius) * 65536 / 3;
		int radius = startRadius << 16;
		int rate = baseRate;
		for (i = 0; i < scaleRamps.length; i++)
		{
			alphaRamps[i] = new Interpolator(alpha, rate, 1);
			scaleRamps[i] = new Interpolator(radius, rate, 1);
			alphaRamps[i].setTarget(32768);
			scaleRamps[i].setTarget(endRadius << 16);
			alpha -= 10922;
			radius += radiusStep;
			rate -= baseRate / 3;
		}
	}

	public static void clearGlow()
	{
		int i;
		for (i = 0; i < alphaRamps.length; i++)
		{
			alphaRamps[i] = null;
		}
		for (i = 0; i < scaleRamps.length; i++)
		{
			scaleRamps[i] = null;
		}
	}

	public static void updateGlow()
	{
		for (int i = 0; i < scaleRamps.length; i++)
		{
			alphaRamps[i].advance();
			scaleRamps[i].advance();
			// Only the finished ring restarts, which keeps the three rings out of phase after
			// their first cycle.
			if (!scaleRamps[i].isMoving())
			{
				alphaRamps[i] = new Interpolator(65536, baseRate, 1);
				alphaRamps[i].setTarget(32768);
				scaleRamps[i] = new Interpolator(startRadius << 16, baseRate, 1);
				scaleRamps[i].setTarget(endRadius << 16);
			}
		}
	}

	public static void drawGlow()
	{
		for (int i = 0; i < scaleRamps.length; i++)
		{
			// sizeLimit is divided by the converted radius, so the third draw argument shrinks as
			// a ring grows.
			int scaled = EvtaNex.roundFixed(scaleRamps[i].value);
			int alpha = alphaRamps[i].value;
			FogGrid.drawScaledAt(1825, centerX, sizeLimit / scaled, alpha);
		}
	}
}
