/*
 * Shows one inventory slot as a square icon area with an optional background button and a sprite
 * picked by the slot's attraction tier. Locked slots also get either cost rows or an overlay icon.
 * A click routes to a nest purchase, a sell screen, an animal screen or finishing construction.
 * The shared sizes are halved once, on first use, when ServiceConfig.pendingSync is set, so the
 * constructor, getSlotWidth and getSlotHeight all call initStatics before reading them.
 */
package app.ui.inventory.slot;

import app.sprite.AnimatedActor;
import app.zoo.building.Config;
import app.zoo.building.ZooLotView;
import app.game.scene.layers.ZooShopRegistry;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.SlotState;
import app.ellatec.soap.ZooTimedFlags;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.ui.screen.ScreenManager;
import app.zoo.build.NestPurchaseScreen;
import app.zoo.build.ZooAnimalScreen;
import app.zoo.build.ZooSellScreen;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class InventorySlot extends Widget {

	private SlotState itemInfo;

	private int slotIndex;

	private AnimalData animal;

	private int tier;

	private static int slotWidth = 90 * 2;

	private static int slotHeight = 100 * 2;

	private static int padding = 25 * 2;

	private static int[] alpha = { 65536 };

	private static int[] iconWidth = { 48 * 2 };

	private static int[] iconHeight = { 48 * 2 };

	private static int[] offsetXPercent = { 50 };

	private static int[] offsetYPercent = { 50 };

	public static short[] spriteIds = {

	15905,

	15906,

	15907,

	15908,

	15909,

	15910,

	15911,

	15912,

	15913,

	15914,

	15915,

	15916,

	15917,

	15919,

	15918,

	15920,

	15921,

	15922,

	15923,

	15924, };

	private static boolean initialized = false;

	private boolean noBackground;

	public InventorySlot(int x, int y, int slotIdx, SlotState data,
			AnimalData animal, boolean showRewards) {
		super(x, y);
		initStatics();
		setWidth(slotWidth);
		setHeight(slotHeight);
		itemInfo = data;
		this.animal = animal;
		slotIndex = slotIdx;
		noBackground = showRewards;
		// Clamps a negative animalType to 0 on the passed SlotState itself; update later compares
		// this value.
		itemInfo.animalType = (short) Math.max(0, itemInfo.animalType);
		// Takes the type of the first attraction with a matching number; with no match, tier stays
		// 0 and spriteIds[0] is used.
		for (int i = 0; i < Config.zoo.attractions.length; i++) {
			if (Config.zoo.attractions[i].attractionNr == itemInfo.attractionNr) {
				tier = Config.zoo.attractions[i].attractionType;
				break;
			}
		}
		// Rounds down to a multiple of 16, so 96 stays 96; the slot's width then becomes slotWidth
		// plus this, e.g. 180 + 96 = 276.
		int iconW = iconWidth[0] / 16 * 16;
		int iconH = iconHeight[0] / 16 * 16;
		Panel container = new Panel(
				1, 0, 0, iconW, iconH);
		setWidth(slotWidth + iconW);
		AnimatedActor slotSprite = new AnimatedActor(spriteIds[tier]);
		slotSprite.setTarget(iconW, iconH);
		slotSprite.setOrigin(iconW / 2, iconH);
		if (!noBackground) {
			SimpleButton bg = new SimpleButton(0, 0,
					iconW, iconH);
			bg.setColor(1, 1);
			container.addChild(bg);
		}
		Widget spriteWidget = new ObjectSprite(
				slotSprite, offsetXPercent[0] * iconW / 100, offsetYPercent[0]
						* iconH / 100, false);
		spriteWidget.scale = alpha[0];
		container.addChild(spriteWidget);
		// showRewards both hides the background and, for locked slots, selects cost rows over the
		// overlay.
		if (itemInfo.isLocked) {
			if (showRewards) {
				// data.nestNr indexes the reward entries and must be in range.
				int crownCost = Config.zooTemplate.nests[data.nestNr].crownCost;
				int rubyCost = Config.zooTemplate.nests[data.nestNr].rubyCost;
				int sapphireCost = Config.zooTemplate.nests[data.nestNr].sapphireCost;
				// Rows start padding / 5 right of the icon (96 + 10 = 106 with padding 50) and
				// step down padding plus a fifth (60); a zero cost takes no row.
				int xPos = iconW + padding / 5;
				int yPos = padding / 5;
				if (crownCost > 0) {
					TextDraw.addIconCountToElement(this, xPos,
							yPos, 4603, crownCost);
					yPos += padding + padding / 5;
				}
				if (rubyCost > 0) {
					TextDraw.addIconCountToElement(this, xPos,
							yPos, 4602, rubyCost);
					yPos += padding + padding / 5;
				}
				if (sapphireCost > 0) {
					TextDraw.addIconCountToElement(this, xPos,
							yPos, 4601, sapphireCost);
					yPos += padding + padding / 5;
				}
			} else {
				// Offsets are half of (iconW - 46) and (iconH - 63), which gives (25, 16) for a 96
				// square.
				Point lockPos = new Point((iconW - 46) / 2, (iconH - 63) / 2);
				container.addChild(new Panel(
						1, 0, 0, iconW, iconH));
				container.addChild(new Icon(475, lockPos.x,
						lockPos.y));
			}
		}
		addChild(container);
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
		// The flag makes the halving run once; with pendingSync set, 180, 200 and 50 become 90,
		// 100 and 25.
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
		// Acts only when the base update returns 1.
		if (ret == 1) {
			if (itemInfo.isLocked) {
				ScreenManager.push(new NestPurchaseScreen(
						itemInfo.nestNr));
			} else {
				if (itemInfo.attractionNr >= 0) {
					ZooTimedFlags details = new ZooTimedFlags();
					// Looks for the zoo animal matching both type and attraction; without a match,
					// the fresh ZooTimedFlags is used.
					for (int i = 0; i < Config.zoo.animals.length; i++) {
						if (Config.zoo.animals[i].animalType == itemInfo.animalType
								&& Config.zoo.animals[i].attractionNr == itemInfo.attractionNr) {
							details = Config.zoo.animals[i];
							break;
						}
					}
					// Once the elapsed seconds reach the timestamp, the slot's construction is
					// finished; before that, the matching lot view opens a sell screen, and
					// nothing happens if no lot view is found.
					if (CurrencyTracker.getElapsedSeconds()
							>= details.timestamp) {
						ZooShopRegistry.finishConstruction(slotIndex);
					} else {
						ZooLotView v = ZooShopRegistry.findByIds(
								details.attractionNr, details.animalType);
						if (v != null) {
							ScreenManager.push(new ZooSellScreen(v));
						}
					}
				} else {
					// A negative attractionNr opens the animal screen for this slot and nest.
					ScreenManager.push(new ZooAnimalScreen(
							slotIndex, animal, itemInfo.nestNr));
				}
			}
		}
		return ret;
	}
}
