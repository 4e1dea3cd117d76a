/*
 * Builds a slot card for a counters record: a square panel with the creature's sprite, optional
 * flag and badge overlays, and up to four value rows to its right, then responds to presses.
 * counters.count selects the row in the per-kind tables for panel size, anchor percentages and
 * scale, and together with value1 it picks the frame from VisitorQueue.frameTable. The static
 * sizes are shared and are halved at most once by initOnce, which is called before any read. A
 * press places the item and empties the scene stack, shows a dialog for badged slots, or pushes
 * the placement screen.
 */
package app.ui.battle.card;

import app.webservice.ZooCounters;
import app.economy.ServiceConfig;
import app.economy.CurrencyTracker;
import app.ui.widget3.Panel;
import app.ui.widget3.HoverZone;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.ui.graphics.HudText;
import app.ui.battle.ZooItemPlaceScreen;
import app.ui.battle.ZooLayoutScreen;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.VisitorQueue;
import app.animation.SpritePlayer;
import app.mathutil.StringTable;

public final class MonsterSlot extends
    Widget
{
	private static int baseWidth = 255;
	private static int baseHeight = 200;
	private static int margin = 50;

	/**
	 * Sets the marker scale per kind. It has 16 entries while the other per-kind tables have 22,
	 * so the constructor needs kind below 16.
	 */
	private static int[] damageScale =
	{
	    50000,	// 0
	    50000,	// 1
	    40000,	// 2
	    34000,	// 3
	    35000,	// 4
	    42000,	// 5
	    45000,	// 6
	    42000,	// 7
	    44000,	// 8
	    50000,	// 9
	    40000,	// 10
	    50000,	// 11
	    50000,	// 12
	    50000,	// 13
	    50000,	// 14
	    50000	// 15
	};

	private static int[] widthHints =
	{
	    192,	// 0
	    192,	// 1
	    192,	// 2
	    192,	// 3
	    192,	// 4
	    192,	// 5
	    192,	// 6
	    192,	// 7
	    192,	// 8
	    192,	// 9
	    192,	// 10
	    192,	// 11
	    192,	// 12
	    192,	// 13
	    192,	// 14
	    192,	// 15
	    192,	// 16
	    192,	// 17
	    192,	// 18
	    192,	// 19
	    192,	// 20
	    192	// 21
	};

	private static int[] heightHints =
	{
	    192,	// 0
	    192,	// 1
	    192,	// 2
	    192,	// 3
	    192,	// 4
	    192,	// 5
	    192,	// 6
	    192,	// 7
	    192,	// 8
	    192,	// 9
	    192,	// 10
	    192,	// 11
	    192,	// 12
	    192,	// 13
	    192,	// 14
	    192,	// 15
	    192,	// 16
	    192,	// 17
	    192,	// 18
	    192,	// 19
	    192,	// 20
	    192	// 21
	};

	/**
	 * Anchor of the sprite marker as a percent of panel width and height: kind 2 gives 45 * 192 /
	 * 100 = 86 and 75 * 192 / 100 = 144.
	 */
	private static int[] xPercents =
	{
	    50,	// 0
	    50,	// 1
	    45,	// 2
	    45,	// 3
	    45,	// 4
	    55,	// 5
	    45,	// 6
	    55,	// 7
	    50,	// 8
	    50,	// 9
	    50,	// 10
	    50,	// 11
	    50,	// 12
	    50,	// 13
	    50,	// 14
	    50,	// 15
	    50,	// 16
	    50,	// 17
	    50,	// 18
	    50,	// 19
	    50,	// 20
	    50	// 21
	};

	private static int[] yPercents =
	{
	    90,	// 0
	    90,	// 1
	    75,	// 2
	    80,	// 3
	    75,	// 4
	    80,	// 5
	    75,	// 6
	    65,	// 7
	    85,	// 8
	    85,	// 9
	    85,	// 10
	    60,	// 11
	    80,	// 12
	    80,	// 13
	    90,	// 14
	    90,	// 15
	    90,	// 16
	    90,	// 17
	    80,	// 18
	    50,	// 19
	    50,	// 20
	    50	// 21
	};

	private static boolean initialized = false;
	protected boolean hasBadge;
	protected ZooCounters info;
	private boolean compact;
	private int kind;
	private int variant;

	public MonsterSlot(int x, int y, ZooCounters counters, boolean compactMode)
	{
		super(x, y);

		initOnce();

		setWidth(baseWidth);
		setHeight(baseHeight);

		kind = counters.count;
		variant = counters.value1;
		compact = compactMode;
		info = counters;

		// A badge shows when value6 exceeds the level derived from the profile timestamp. It adds
		// a number overlay, and in update it replaces the placement action with a dialog.
		hasBadge = counters.value6 > CurrencyTracker.levelForTime(GameWorld.catalog.profile.timestamp);

		int width = widthHints[kind] / 32 * 32;
		int height = heightHints[kind] / 32 * 32;

		Panel menuPanel = new Panel(1, 0, 0, width, height);

		setWidth(baseWidth + width);

		// rewardState becomes 1 when the world reports rewards for this record. In that case the
		// value rows are skipped, and a press places the item instead.
		int rewardState = 0;

		if (GameWorld.rewardCount(info) > 0)
			rewardState = 1;

		SpritePlayer spritePlayer = new SpritePlayer(VisitorQueue.frameTable[kind][variant]);
		spritePlayer.setTarget(width, height);
		spritePlayer.setOrigin(width / 2, height);

		if (!compact)
		{

			HoverZone hoverZone = new HoverZone(0, 0, width, height);

			hoverZone.setPressedColor(1, 1);

			menuPanel.addChild(hoverZone);
		}

		Widget spriteMarker = new TargetMarker(spritePlayer, xPercents[kind] * width / 100, yPercents[kind] * height / 100, false);

		spriteMarker.scale = damageScale[kind];

		menuPanel.addChild(spriteMarker);

		// flag adds a second sprite anchored at the panel's bottom-right corner, (192, 192) at
		// full size.
		if (counters.flag)
		{
			TargetMarker marker = new TargetMarker(new SpritePlayer((short) 14568), width, height, false);

			menuPanel.addChild(marker);
		}

		if (hasBadge)
		{
			menuPanel.addChild(new Panel(1, 0, 0, width, height));

			// The badge number is drawn 54 and 52 pixels in from the bottom-right corner, at (138,
			// 140) for a 192 panel.
			HudText.drawNumber(menuPanel, width - 54, height - 52, 4709, counters.value6);
		}

		addChild(menuPanel);

		if (rewardState == 0)
		{
			// The rows pack downwards: each positive value takes the next row, so a zero value
			// leaves no gap.
			int spacing = margin / 5;
			int offsetY = spacing;

			if (counters.value2 > 0)
			{
				// Labels sit right of the panel's right edge (x = 202 at full size), as in
				// ItemSlot. Rows start at 10, 70, 130 and 190.
				HudText.drawLabel(this, width + spacing, spacing, 4603, counters.value2);

				offsetY += margin + spacing;
			}

			if (counters.value3 > 0)
			{
				HudText.drawLabel(this, width + spacing, offsetY, 4602, counters.value3);

				offsetY += margin + spacing;
			}

			if (counters.value4 > 0)
			{
				HudText.drawLabel(this, width + spacing, offsetY, 4602, counters.value4);

				offsetY += margin + spacing;
			}

			if (counters.value5 > 0)
			{
				// value5 is shown as a clock string through formatClock, not as a plain number.
				HudText.drawMessage(this, width + spacing, offsetY, 4606, counters.value5);

				offsetY += margin;
			}
		}
	}

	// Halves the base sizes once when ServiceConfig.paused is set
	private static void initOnce()
	{
		if (!initialized)
		{
			initialized = true;

			if (ServiceConfig.paused)
			{
				baseWidth /= 2;
				baseHeight /= 2;
				margin /= 2;
			}
		}
	}

	public static int getBaseWidth()
	{
		initOnce();

		return baseWidth;
	}

	public static int getBaseHeight()
	{
		initOnce();

		return baseHeight;
	}

	@Override
	public final int update()
	{
		int touchResult = super.update();

		if (touchResult == 1)
		{
			// Requires the top scene to be a ZooLayoutScreen; the cast runs on every press, before
			// any branch.
			ZooLayoutScreen menuSelectScreen = (ZooLayoutScreen) SceneManager.peek();

			if (GameWorld.rewardCount(info) > 0)
			{
				// After placing, the loop pops scenes until the stack is empty, including the
				// layout screen fetched above.
				ZooLayoutScreen.placeItem(info.value1, info.value3);

				while (!SceneManager.isEmpty())
					SceneManager.pop();
			}
			else if (hasBadge)
				SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(2424836), 4661, -1));
			else
				SceneManager.push(new ZooItemPlaceScreen(info, menuSelectScreen));
		}

		return touchResult;
	}
}; // class MonsterSlot
