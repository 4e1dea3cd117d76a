package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.StationView;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.Offer;

/**
 * Stove item card
 */
public final class StoveItemCard extends Widget
{

	/**
	 * Stored only so a tap can open StoveScreen with the same values.
	 */
	private int variant;
	private short quality;
	private int stoveIndex;

	// Sprite index to draw
	final protected int itemType;

	// Sprite sizes
	static private int[] widths;
	static private int[] heights;

	// Icon targeting
	static private int[] iconXPercent;
	static private int[] iconYPercent;

	// Render colors
	static private int[] colors;

	// Row height in menu
	static private int rowHeight;

	// Panel height for dialog
	static private int panelHeight;

	// Spacing between menu element properies
	static private int padding;

	// Item info
	protected Offer stoveItem;

	// Card is enabled
	protected boolean active;

	// Index into the size tables
	protected int slot;

	/**
	 * Single-entry tables; slot is always 0.
	 */
	static
	{
		rowHeight = 110;
		panelHeight = 200;
		padding = 50;

		// Sprite sizes
		widths = new int[] { 4 * 32 };

		heights = new int[] { 6 * 32 };

		iconXPercent = new int[] { 50 };

		iconYPercent = new int[] { 90 };

		colors = new int[] { 65536 };

	}

	// Sizes are scaled only once
	static private boolean scaled = false;

	/**
	 * Creates new menu entry from service stove offer
	 *
	 * @param x Horizontal position
	 * @param y Vertical position
	 * @param item Service stove offer
	 * @param stove Stove number
	 * @param variety Stove variant
	 * @param type Stove quality
	 * @param dimmed Unused
	 */
	public StoveItemCard(int x, int y, Offer item, int stove, int variety, short type, boolean dimmed)
	{
		// padding is read before the scaling below, so the first card accounts for the halving
		// here.
		super(x, y + (!scaled && ServiceConfig.paused ? padding / 2 : padding) / 5);

		// Apply scaling only once
		if (!scaled)
		{
			scaled = true;

			// Halve sizes when the flag is set
			if (ServiceConfig.paused)
			{
				rowHeight = rowHeight / 2;
				panelHeight = panelHeight / 2;
				padding = padding / 2;
			}
		}

		// This card has fixed size
		setWidth(rowHeight);
		setHeight(panelHeight);

		// Is this enabled?
		active = true;

		// Get service representation of the item
		stoveItem = item;

		stoveIndex = stove;
		variant = variety;
		quality = type;

		// Index into the size tables
		slot = 0;

		// Sprite index to draw
		itemType = stoveItem.id;

		// Get image overlay width
		int panelWidth = (widths[slot] / 32) * 32;
		// This local hides the static panelHeight; below, it is the 192 px image height.
		int panelHeight = (heights[slot] / 32) * 32;

		Panel background = new Panel(1, 0, 0, panelWidth, panelHeight);

		// Overlay image size
		setWidth(rowHeight + panelWidth);

		// Create overlay animation
		SpritePlayer sprite = new SpritePlayer(StationView.frameCodesA[itemType]);

		// Sprite has panel size
		sprite.setTarget(panelWidth, panelHeight);
		sprite.setOrigin(panelWidth / 2, panelHeight);

		// Create animation in the left panel header (with scaled
		// dimensions)
		Widget iconWidget = new TargetMarker(sprite, (iconXPercent[slot] * panelWidth) / 100, (panelHeight * iconYPercent[slot]) / 100, false);

		// Recolor icon
		iconWidget.scale = colors[slot];

		// Place icon in provided position relative to parent
		background.addChild(iconWidget);

		// Add background to panel
		addChild(background);

		// Draw information about this item
		{
			int left = padding / 10;
			int top = left;

			// Total price of this stove
			int priceCoins = stoveItem.amount;
			int priceRubies = stoveItem.price;
			int priceSapphires = stoveItem.count;

			// Same 1-based stove number as StoveScreen, so the card shows the price that screen
			// will charge.
			int index = stoveIndex - 1;

			// Apply stove costs
			priceCoins += ServiceConfig.serviceTable.stoveCosts[index].costAmount;
			priceRubies += ServiceConfig.serviceTable.stoveCosts[index].costPrice;
			priceSapphires += ServiceConfig.serviceTable.stoveCosts[index].costCount;

			// Put coin price here
			if (priceCoins > 0)
			{
				// Draw coin price
				HudText.drawLabel(this, panelWidth + left, top, 4603, priceCoins);

				// Shift offset vertically by draw text height
				top = padding + left + left;
			}

			// Price in rubies
			if (priceRubies > 0)
			{
				// Draw ruby price
				HudText.drawLabel(this, panelWidth + left, top, 4602, priceRubies);

				// Shift offset vertically by draw text height
				top += padding + left;
			}

			// Price in sapphires
			if (priceSapphires > 0)
				// Draw sapphire price
				HudText.drawLabel(this, left + panelWidth, top, 4601, priceSapphires);

		}
	}

	@Override
	public final int update()
	{
		// Pass users to inner elements
		int result = super.update();

		// User has pressed this menu button
		if (result == 1)
		{
			SceneManager.peek();

			// Open stove details screen
			StoveScreen screen = new StoveScreen(stoveItem.id, stoveIndex, variant, quality);
			SceneManager.push(screen);

		}

		return result;
	}
}
