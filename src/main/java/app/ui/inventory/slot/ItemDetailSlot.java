/*
 * Shows one shop item as a square icon with an optional background and a sprite chosen by item
 * type and feature. It adds badges for new or level-locked items, and cost and build-time rows
 * when no free slot is available. A click either places the item and empties the screen stack,
 * shows a level dialog, or opens the shop screen. The sizes are halved once, on first use, when
 * ServiceConfig.pendingSync is set.
 */
package app.ui.inventory.slot;

import app.util.StringTable;
import app.sprite.AnimatedActor;
import app.zoo.building.Config;
import app.zoo.building.DrawItem;
import app.ellatec.soap.ZooCounters;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.zoo.build.ZooItemListScreen;
import app.zoo.build.ZooItemShopScreen;
import app.ui.draw.TextDraw;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class ItemDetailSlot extends Widget {

	protected ZooCounters itemData;

	protected boolean special;

	private static int slotWidth = 255;

	private static int slotHeight = 100 * 2;

	private static int padding = 25 * 2;

	/**
	 * Every per-type table is indexed by type; this one has 16 entries, so type must be 0 to 15.
	 */
	private static int[] alphas2 = { 50000, 50000, 40000, 34000, 35000, 42000,
			45000, 42000, 44000, 50000, 40000, 50000, 50000, 50000, 50000,
			50000 };

	private static int[] iconWidths = { 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2 };

	private static int[] iconHeights = { 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2, 48 * 2,
			48 * 2, 48 * 2 };

	private static int[] offsetXPercents = { 50, 50, 45, 45, 45, 55, 45, 55,
			50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 };

	private static int[] offsetYPercents = { 90, 90, 75, 80, 75, 80, 75, 65,
			85, 85, 85, 60, 80, 80, 90, 90, 90, 90, 80, 50, 50, 90 };

	private int type;

	private int tier;

	private boolean noBackground;

	private static boolean initialized = false;

	public ItemDetailSlot(int x, int y, ZooCounters data,
			boolean hideCost) {
		super(x, y);
		initStatics();
		setWidth(slotWidth);
		setHeight(slotHeight);
		type = data.type;
		tier = data.featureId;
		noBackground = hideCost;
		itemData = data;
		// Marks items whose unlock level is above the level derived from the lot's score.
		special = itemData.unlockLevel
				> CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
		int iconW = iconWidths[type] / 16 * 16;
		int iconH = iconHeights[type] / 16 * 16;
		Panel container = new Panel(
				1, 0, 0, iconW, iconH);
		// The final width is slotWidth plus the icon, e.g. 255 + 96 = 351.
		setWidth(slotWidth + iconW);
		// With a free slot, no cost rows are drawn and a click places the item directly.
		boolean hasRewards = Config.countFreeSlots(itemData) > 0;
		AnimatedActor slotSprite = new AnimatedActor(DrawItem.spriteFrames[type][tier]);
		slotSprite.setTarget(iconW, iconH);
		slotSprite.setOrigin(iconW / 2, iconH);
		if (!noBackground) {
			SimpleButton bg = new SimpleButton(0, 0,
					iconW, iconH);
			bg.setColor(1, 1);
			container.addChild(bg);
		}
		Widget spriteWidget = new ObjectSprite(
				slotSprite, offsetXPercents[type] * iconW / 100, offsetYPercents[type]
						* iconH / 100, false);
		spriteWidget.scale = alphas2[type];
		container.addChild(spriteWidget);
		if (itemData.isNew) {
			// The new-item badge is placed at (iconW, iconH).
			container.addChild(new ObjectSprite(
					new AnimatedActor((short) 14568), iconW, iconH, false));
		}
		// Level-locked items get an overlay panel, and the unlock level is placed 27 pixels in
		// from the icon's right and bottom edges, which is (69, 69) for 96.
		if (special) {
			container.addChild(new Panel(
					1, 0, 0, iconW, iconH));
			TextDraw.addIconValueToLayout(container, iconW - 27,
					iconH - 27, 4709, itemData.unlockLevel);
		}
		addChild(container);
		if (!hasRewards) {
			// Rows start rowOffset right of the icon's right edge (96 + 10 = 106) and step down
			// padding + rowOffset each. Only nonzero counts take a row.
			int rowOffset = padding / 5;
			int rowY = rowOffset;
			if (itemData.crownCost > 0) {
				TextDraw.addIconCountToElement(this, iconW + rowOffset, rowY,
						4603, itemData.crownCost);
				rowY += padding + rowOffset;
			}
			if (itemData.rubyCost > 0) {
				TextDraw.addIconCountToElement(this, iconW + rowOffset, rowY,
						4602, itemData.rubyCost);
				rowY += padding + rowOffset;
			}
			if (itemData.sapphireCost > 0) {
				TextDraw.addIconCountToElement(this, iconW + rowOffset, rowY,
						4602, itemData.sapphireCost);
				rowY += padding + rowOffset;
			}
			if (itemData.buildTime > 0) {
				// Build time goes through addIconValue, so it is shown as a clock string.
				TextDraw.addIconValue(this, iconW + rowOffset, rowY,
						4606, itemData.buildTime);
				rowY += padding + rowOffset;
			}
		}
	}

	public static int getSlotWidth() {
		initStatics();
		return slotWidth;
	}

	public static int getSlotHeight() {
		initStatics();
		return slotHeight;
	}

	private static void initStatics() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				slotWidth /= 2;
				slotHeight /= 2;
				padding /= 2;
			}
		}
	}

	@Override
	public final int update() {
		int ret = super.update();
		if (ret == 1) {
			// Read before any popping; the top screen must be a ZooItemListScreen or the cast
			// throws ClassCastException.
			ZooItemListScreen myScreen = (ZooItemListScreen) ScreenManager
					.peek();
			// Free slots are counted again at click time instead of reusing the constructor's
			// result.
			boolean canPay = Config.countFreeSlots(itemData) > 0;
			if (canPay) {
				ZooItemListScreen.placeItem(itemData.featureId,
						itemData.rubyCost);
				// After placing, screens are popped until the stack is empty.
				while (!ScreenManager.isEmpty()) {
					ScreenManager.pop();
				}
			} else {
				// Without a free slot, a level-locked item only shows dialog text 2424836 on the
				// top screen; other items open the shop screen with the item and the list screen.
				if (special) {
					ScreenManager.peek().showDialog(
							new Dialog(
							null, StringTable.getString(2424836),
							4661, -1));
				} else {
					ScreenManager.push(new ZooItemShopScreen(
							itemData, myScreen));
				}
			}
		}
		return ret;
	}
}
