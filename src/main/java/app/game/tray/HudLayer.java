/*
 * Drives a HUD layer made of two animated buttons, a third sprite placed on the second button, and
 * twenty spark sprites, all kept in static state. init must run before update, render or the hit
 * tests, because it creates the sprites. update steps the animations, now and then starts a random
 * one-shot frame on each button, and queues an action when the stage countdown reaches zero.
 * render draws the sprites and, while a stage exists and the primary button is visible, a
 * countdown label beside it.
 */
package app.game.tray;

import app.core.state.ActionQueue;
import app.core.state.CurrencyLedger;
import app.core.state.MersenneRandom;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.geom2.Vector2i;
import app.media.Sprite;
import app.bridalix.game.BridalixGame;
import game.fog.FogGrid;

public final class HudLayer {

	private static Sprite primaryButton;
	private static Vector2i viewport;
	private static Sprite[] sparks;
	private static Sprite secondaryButton;
	private static Sprite tertiaryButton;
	private static int lastTick;

	private static boolean initialized;
	private static int primaryInterval;
	private static int secondaryInterval;
	private static int primaryTimer;
	private static int secondaryTimer;
	private static int secondaryX;
	private static int secondaryY;
	private static int sparkMinY;
	private static int sparkMaxY;
	private static int sparkMaxX;

	private static int baseWidth;
	private static int baseHeight;

	public static void init() {
		// The halving runs only on the first call, so later calls rebuild the sprites without
		// shrinking the layout twice. For example, baseWidth 461 becomes 230.
		if (!initialized) {
			initialized = true;
			if (ServerConfig.tutorialDone) {
				baseWidth /= 2;
				baseHeight /= 2;
				secondaryX /= 2;
				secondaryY /= 2;
				sparkMinY /= 2;
				sparkMaxY /= 2;
				sparkMaxX /= 2;
			}
		}
		viewport = new Vector2i();
        HudLayer.primaryButton = new Sprite(primaryIds);
		HudLayer.primaryButton.setPosition(baseWidth + WorldView.baseScreenWidth, baseHeight + WorldView.baseScreenHeight);
		HudLayer.primaryButton.setTransform(7978);
        HudLayer.secondaryButton = new Sprite(secondaryIds);
		HudLayer.secondaryButton.setPosition(secondaryX + WorldView.baseScreenWidth, secondaryY + WorldView.baseScreenHeight);
		HudLayer.secondaryButton.setTransform(4495);
        HudLayer.tertiaryButton = new Sprite((short)16238);
		// Starts at the second button's position, so the two sprites are drawn stacked.
		HudLayer.tertiaryButton.setPosition(secondaryButton.getPosition());
		HudLayer.tertiaryButton.setTransform(4495);
        HudLayer.sparks = new Sprite[sparkCount];
		for (int i = 0; i < sparks.length; i++) {
            HudLayer.sparks[i] = new Sprite(sparkIds);
            // Sparks are spread from x 0 to sparkMaxX and across the sparkMinY to sparkMaxY band,
            // shifted by the base screen height, each with its own random speed.
            HudLayer.sparks[i].setPosition(MersenneRandom.nextRange(0, sparkMaxX), MersenneRandom.nextRange(sparkMinY, sparkMaxY) + WorldView.baseScreenHeight);
            HudLayer.sparks[i].setFrame(STATE_SHOWN);
            HudLayer.sparks[i].setAnimationSpeed(MersenneRandom.nextRange(0, 1000));
		}
	}

	public static void update(int delta) {
		HudLayer.primaryTimer += delta;
		HudLayer.secondaryTimer += delta;
		HudLayer.primaryButton.advance(delta);
		HudLayer.secondaryButton.advance(delta);
		HudLayer.tertiaryButton.advance(delta);
		for (int i = 0; i < sparks.length; i++)
            HudLayer.sparks[i].advance(delta);
		// Subtracting the interval keeps the leftover time, so a timer of 1030 becomes 30 rather
		// than 0. This 1000 ms timer drives the secondary button, and the 800 ms timer below
		// drives the primary one.
		if (HudLayer.primaryTimer > primaryInterval) {
            HudLayer.primaryTimer -= primaryInterval;
			// A random frame starts only while the button is idle and the random roll hits 0.
			if (HudLayer.secondaryButton.currentIndex == STATE_IDLE && MersenneRandom.nextRange(0, 5) == 0)
				HudLayer.secondaryButton.setFrame(MersenneRandom.nextRange(minRoll, maxRoll));
		}
		if (HudLayer.secondaryTimer > secondaryInterval) {
            HudLayer.secondaryTimer -= secondaryInterval;
			if (HudLayer.primaryButton.currentIndex == STATE_IDLE && MersenneRandom.nextRange(0, 4) == 0)
				HudLayer.primaryButton.setFrame(MersenneRandom.nextRange(minRoll, maxRollSecond));
		}
		// Each button returns to its idle frame once its one-shot animation finishes, which lets
		// the next roll start another.
		if (HudLayer.secondaryButton.currentIndex != STATE_IDLE && HudLayer.secondaryButton.animation.isFinished()) {
			HudLayer.secondaryButton.setFrame(STATE_IDLE);
		}
		if (HudLayer.primaryButton.currentIndex != STATE_IDLE && HudLayer.primaryButton.animation.isFinished()) {
			HudLayer.primaryButton.setFrame(STATE_IDLE);
		}
		if (BridalixGame.stage != null && HudLayer.primaryButton.visible) {
			final int remaining = (int)(BridalixGame.stage.timer.endTime - CurrencyLedger.getElapsedSeconds());
			// Fires once, on the tick where the remaining seconds move from 1 to 0. lastTick
			// updates only while a stage exists and the primary button is visible.
			if (remaining == 0 && HudLayer.lastTick == 1) {
				ActionQueue.registerDefault(1337);
			}
            HudLayer.lastTick = remaining;
		}
	}

	public static void render(Vector2i offset) {
        // Sparks use their own viewport with x scaled by 1.33, so an offset x of 300 gives 399 and
        // the sparks scroll faster horizontally than the buttons.
        HudLayer.viewport.setXY((int) (offset.x * 1.33f), offset.y);
		HudLayer.primaryButton.drawLayers(offset, 0);
		HudLayer.tertiaryButton.drawLayers(offset, 0);
		HudLayer.secondaryButton.drawLayers(offset, 0);
		for (int i = 0; i < sparks.length; i++)
            HudLayer.sparks[i].drawLayers(viewport, 0);
		if (BridalixGame.stage != null && HudLayer.primaryButton.visible) {
			// With factors 0.25 and 0.08, the label sits at button x - 157 + 78 and button y - 222
			// + 17. Subtracting the offset then makes it screen-relative.
			final int anchorX = HudLayer.primaryButton.getPosition().x - 157 + (int)(314.0f * offsetFactors[0]);
			final int anchorY = HudLayer.primaryButton.getPosition().y - 222 + (int)(222.0f * offsetFactors[1]);
			final int drawX = anchorX - offset.x;
			final int drawY = anchorY - offset.y;
			final int secondsLeft = (int)(BridalixGame.stage.timer.endTime - CurrencyLedger.getElapsedSeconds());
			// The formatted countdown is shown only while time is left and timer.remaining is not
			// positive. Otherwise a fixed string table entry is drawn.
			if (secondsLeft > 0 && BridalixGame.stage.timer.remaining <= 0) {
				FogGrid.drawText(drawX, drawY, 157, 44, CurrencyLedger.formatDuration(secondsLeft), 2, 0, 99, true);
			}
			else {
				FogGrid.drawText(drawX, drawY, 157, 44, StringTable.getString(4718592), 2, 0, 99, true);
			}
		}
	}

	public static boolean hitPrimary(int x, int y) {
		return HudLayer.primaryButton.containsPoint(x, y);
	}

	public static void releaseAll() {
	}

	/**
	 * Mode 1 shows both buttons, 2 hides them, and 3 hides them and switches the sparks to the
	 * flash frame. The third sprite keeps its visibility, and other modes change nothing.
	 */
	public static void setMode(int mode) {
		switch (mode) {
			case 1: {
                HudLayer.secondaryButton.visible = true;
                HudLayer.primaryButton.visible = true;
				for (int i = 0; i < sparks.length; i++)
					HudLayer.sparks[i].setFrame(STATE_SHOWN);
				break;
			}
			case 2: {
                HudLayer.secondaryButton.visible = false;
                HudLayer.primaryButton.visible = false;
				for (int i = 0; i < sparks.length; i++)
                    HudLayer.sparks[i].setFrame(STATE_SHOWN);
				break;
			}
			case 3: {
                HudLayer.secondaryButton.visible = false;
                HudLayer.primaryButton.visible = false;
				for (int i = 0; i < sparks.length; i++)
                    HudLayer.sparks[i].setFrame(STATE_FLASH);
				break;
			}
            default:
                break;
		}
	}

	public static boolean hitSecondary(int x, int y) {
		return HudLayer.secondaryButton.containsPoint(x, y);
	}

	private static short[] primaryIds;
	private static short[] secondaryIds;
	private static short[] sparkIds;
	private static int STATE_HIDDEN;
	private static int STATE_SHOWN;
	private static int STATE_FLASH;
	private static int STATE_IDLE;
	private static int minRoll;
	private static int maxRoll;
	private static int maxRollSecond;
	private static int sparkCount;
	private static float[] offsetFactors;

	static {
        HudLayer.initialized = false;
        HudLayer.primaryButton = null;
        HudLayer.sparks = null;
        HudLayer.secondaryButton = null;
        HudLayer.tertiaryButton = null;
        HudLayer.primaryIds = new short[] { 16124, 16127, 16125, 16126 };
        HudLayer.secondaryIds = new short[] { 16236, 16237, 16239 };
        HudLayer.sparkIds = new short[] { 16233, 16235, 16234 };
        HudLayer.STATE_HIDDEN = 0;
        HudLayer.STATE_SHOWN = 1;
        HudLayer.STATE_FLASH = 2;
        HudLayer.STATE_IDLE = 0;
        HudLayer.lastTick = 0;
        HudLayer.minRoll = 1;
        HudLayer.maxRoll = 2;
        HudLayer.maxRollSecond = 3;
        HudLayer.primaryInterval = 1000;
        HudLayer.secondaryInterval = 800;
        HudLayer.primaryTimer = 0;
        HudLayer.secondaryTimer = 0;
        HudLayer.sparkCount = 20;
        HudLayer.offsetFactors = new float[] { 0.25f, 0.08f };
        HudLayer.baseWidth = 461;
        HudLayer.baseHeight = 760;
        HudLayer.secondaryX = 717;
        HudLayer.secondaryY = 676;
        HudLayer.sparkMinY = 676;
        HudLayer.sparkMaxY = 768;
        HudLayer.sparkMaxX = 3072;
	}
}
