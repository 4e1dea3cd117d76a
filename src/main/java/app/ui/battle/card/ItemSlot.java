/*
 * Builds one clickable slot card for an item record: a square panel holding the item's sprite,
 * plus either reward rows or a button overlay, and a response to presses in update. The
 * constructor picks the sprite through the catalog entry whose kind matches the item's type. It
 * sizes the card as the static base width plus the panel width and adds the children in order. The
 * static sizes are shared by all instances and may be halved once by initOnce, which the
 * constructor and both getters call before reading them. A press is routed by the item's enabled
 * flag, type and schedule to a scene or to opening the slot.
 */
package app.ui.battle.card;

import app.webservice.AttractionDef;
import app.webservice.ScheduleRecord;
import app.webservice.FlagRecord2;
import app.economy.ServiceConfig;
import app.economy.CurrencyTracker;
import app.ui.battle.NestBuildScreen;
import app.ui.battle.AnimalSellScreen;
import app.ui.battle.ZooAnimalScene;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.ui.graphics.HudText;
import app.ui.SceneManager;
import app.zoo.attraction.GameWorld;
import app.zoo.attraction.ZooLot;
import app.scene.overlay.SpriteRegistry;
import app.geometry2.Point2D;
import app.animation.SpritePlayer;

final public class ItemSlot extends Widget
{
	private static int baseWidth = 180;
	private static int baseHeight = 200;
	private static int margin = 50;

	private static int[] zoomLimit = { 65536 };

	private static int[] widthHint = { 192 };
	private static int[] heightHint = { 192 };
	private static int[] xPercent = { 50 };
	private static int[] yPercent = { 50 };

	/**
	 * Indexed by the level of the matching catalog entry, so that level must be in 0 to 19.
	 */
	public static short[] iconIds =
	{
		15905, // 0
		15906, // 1
		15907, // 2
		15908, // 3
		15909, // 4
		15910, // 5
		15911, // 6
		15912, // 7
		15913, // 8
		15914, // 9
		15915, // 10
		15916, // 11
		15917, // 12
		15919, // 13
		15918, // 14
		15920, // 15
		15921, // 16
		15922, // 17
		15923, // 18
		15924 // 19
	};

	private static boolean initialized = false;
	private FlagRecord2 itemInfo;
	private AttractionDef owner;
	private boolean readOnly;
	private int slotIndex;
	private int iconIndex;

	public ItemSlot(int x, int y, int index, FlagRecord2 item, AttractionDef parent, boolean showRewards)
	{
		super(x, y);

		initOnce();
		this.setWidth(baseWidth);
		this.setHeight(baseHeight);

		this.itemInfo = item;
		this.owner = parent;
		this.slotIndex = index;
		this.readOnly = showRewards;

		// Clamps the shared record's x in place, so the schedule lookup in update always matches
		// on a level of zero or more.
		this.itemInfo.x = (short) Math.max(0, this.itemInfo.x);

		// Look up the icon index for this item type
		for (int i = 0; i < GameWorld.catalog.entries.length; ++i)
			if (GameWorld.catalog.entries[i].kind == this.itemInfo.typeId)
			{
				// The first matching entry wins; if none matches, iconIndex keeps its default of 0
				// and the first sprite is used.
				this.iconIndex = GameWorld.catalog.entries[i].level;

				break;
			}

		// The x and y parameters are reused here as the panel size, rounded down to a multiple of
		// 32: 192 stays 192, and a hint of 200 would also give 192.
		x = widthHint[0] / 32 * 32;
		y = heightHint[0] / 32 * 32;

		Panel panel = new Panel(1, 0, 0, x, y);

		// The reward rows sit right of the panel, so the card widens to 180 + 192 = 372, or 90 +
		// 192 = 282 after halving.
		this.setWidth(baseWidth + x);

		SpritePlayer sprite = new SpritePlayer(iconIds[this.iconIndex]);
		sprite.setTarget(x, y);
		// Origin at bottom centre, so the sprite stands on the panel's lower edge.
		sprite.setOrigin(x / 2, y);

		if (!this.readOnly)
		{
			HoverZone hoverZone = new HoverZone(0, 0, x, y);
			hoverZone.setPressedColor(1, 1);

			panel.addChild(hoverZone);
		}

		// Anchored at a percentage of the panel: 50% of 192 gives (96, 96).
		Widget marker = new TargetMarker(sprite, xPercent[0] * x / 100, yPercent[0] * y / 100, false);
		marker.scale = zoomLimit[0];

		panel.addChild(marker);

		if (this.itemInfo.enabled)
		{
			if (showRewards)
			{
				// item.y must be a valid row of the reward table. Each positive amount adds one
				// row at x = 10 + 192 = 202, and the rows pack downwards at 10, 70 and 130 at full
				// size, so a zero amount leaves no gap.
				int amount1 = GameWorld.rewards.rewardTable[item.y].amount1;
				int amount2 = GameWorld.rewards.rewardTable[item.y].amount2;
				int amount3 = GameWorld.rewards.rewardTable[item.y].amount3;
				int spacing = margin / 5;
				int offsetY = spacing;

				if (amount1 > 0)
				{
					HudText.drawLabel(this, spacing + x, offsetY, 4603, amount1);

					offsetY += margin + spacing;
				}

				if (amount2 > 0)
				{
					HudText.drawLabel(this, spacing + x, offsetY, 4602, amount2);

					offsetY += margin + spacing;
				}

				if (amount3 > 0)
				{
					HudText.drawLabel(this, spacing + x, offsetY, 4601, amount3);

					offsetY += margin;
				}
			}
			else
			{
				// Offsets the button by half of what is left after 93 and 125: (192 - 93) / 2 = 49
				// and (192 - 125) / 2 = 33 with integer division.
				Point2D buttonPos = new Point2D((x - 93) / 2, (y - 125) / 2);

				panel.addChild(new Panel(1, 0, 0, x, y));
				panel.addChild(new SpriteButton(475, buttonPos.x, buttonPos.y));
			}
		}

		this.addChild(panel);
	}

	// Halves the base sizes once when ServiceConfig.paused is set
	private static void initOnce()
	{
		if (!initialized)
		{
			// Set before the check, so the halving runs at most once even if paused changes later:
			// 180, 200 and 50 become 90, 100 and 25.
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
		int result = super.update();

		// Only a result of 1 from the base widget triggers an action; every result is returned
		// unchanged.
		if (result == 1)
		{
			// Enabled items open the build screen for row y. Otherwise a non-negative type checks
			// its schedule, and a negative type opens the animal scene for this slot.
			if (this.itemInfo.enabled)
				SceneManager.push(new NestBuildScreen(this.itemInfo.y));
			else if (this.itemInfo.typeId >= 0)
			{
				// Used when no schedule matches both the item's level (x) and its type.
				ScheduleRecord schedule = new ScheduleRecord();

				for (int i = 0; i < GameWorld.catalog.schedules.length; ++i)
					if (GameWorld.catalog.schedules[i].level == this.itemInfo.x && GameWorld.catalog.schedules[i].kind == this.itemInfo.typeId)
					{
						schedule = GameWorld.catalog.schedules[i];

						break;
					}

				long now = CurrencyTracker.playTimeSeconds();

				// Once play time reaches the schedule timestamp, the press opens the slot. Earlier
				// presses open the sell screen for the matching lot, and nothing happens when no
				// lot is found.
				if (now >= schedule.timestamp)
				{
					GameWorld.openSlot(this.slotIndex);
				}
				else
				{
					ZooLot lot = SpriteRegistry.findSprite(schedule.kind, schedule.level);

					if (lot != null)
						SceneManager.push(new AnimalSellScreen(lot));
				}
			}
			else
				SceneManager.push(new ZooAnimalScene(this.slotIndex, this.owner, this.itemInfo.y));
		}

		return result;
	}
}; // class ItemSlot
