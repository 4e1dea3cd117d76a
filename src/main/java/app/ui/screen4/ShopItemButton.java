/*
 * Represents a single shop slot: a tile holding a coloured button and the slot's icon. Its size
 * comes from shared static dimensions, which are halved once when the tutorial is done. Its update
 * selects the slot in the shop only when the press returns action 1, the shop is not busy and the
 * shop has marked the slot checked.
 */
package app.ui.screen4;

import app.core.state.ServerConfig;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.SimpleButton;
import app.ui.widget2.Widget;

public final class ShopItemButton extends Widget {
	private ShopScreen shop;
	protected int itemIndex;
	private static int itemWidth = 200;
	private static int itemHeight = 200;
	private static int iconWidth = 128;
	private static int iconHeight = 192;
	/**
	 * One icon per product slot, indexed by slot number, so its length must match
	 * ShopScreen.productIds (17 entries each).
	 */
	public static int[] iconIds = { 4608, 4609,
			4610, 4611,
			4612, 4613,
			4614, 4615,
			4616, 4617,
			4618, 4619,
			4620, 4621,
			4622, 4623,
			4624 };

	private static boolean scaleApplied = false;
	protected boolean showBadge = false;

	/**
	 * The y argument is ignored; the widget is always placed at height 0 within its parent.
	 */
	public ShopItemButton(int x, int y, int i,
						  ShopScreen shopRef) {
		super(x, 0);
		applyScale();
		setWidth(itemWidth);
		setHeight(itemHeight);
		shop = shopRef;
		itemIndex = i;
		AlignedTile tile = new AlignedTile(
							(byte) 1, 0, 0,
							iconWidth,
							iconHeight);
		SimpleButton btn = new SimpleButton(0, 0,
							iconWidth, iconHeight);
		btn.setColor((byte) 1, 1);
		tile.addChild(btn);
		tile.addChild(new ImageButton(
								iconIds[itemIndex],
								iconWidth * 5 / 10,
								iconHeight * 4 / 10,
								false));
		addChild(tile);
		if (showBadge)
			addChild(new AlignedTile(
								(byte) 1, 0, 0,
								iconWidth,
								iconHeight));
	}

	public static int getItemWidth() {
		applyScale();
		return itemWidth;
	}

	public static int getItemHeight() {
		applyScale();
		return itemHeight;
	}

	/**
	 * Runs its body at most once per process, and the first caller fixes the sizes. For example,
	 * 200x200 items and 128x192 icons become 100x100 and 64x96 when the tutorial is done. Later
	 * changes to that flag have no effect.
	 */
	private static void applyScale() {
		if (!scaleApplied) {
			scaleApplied = true;
			if (ServerConfig.tutorialDone) {
				itemWidth /= 2;
				itemHeight /= 2;
				iconWidth /= 2;
				iconHeight /= 2;
			}
		}
	}

	public static void refreshItems() {
	}

	@Override
	public final int update() {
		int action = super.update();
		if (!ShopScreen.isBusy) {
			// Unchecked slots, those the shop has no loaded price for, cannot be selected.
			if (action == 1 && shop.itemChecked[itemIndex])
				shop.setSelectedItem(itemIndex);
		}
		return action;
	}
}
