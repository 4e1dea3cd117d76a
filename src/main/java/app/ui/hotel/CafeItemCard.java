package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.Customer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.CafeFood;

/**
 * Cafe item card
 */
public final class CafeItemCard extends Widget
{

	// Sprite index to draw
	final protected int itemType;

	// Sprite sizes
	static private int[] widths;
	/**
	 * Tables have 27 entries indexed by item.id; widths and heights are multiples of 32.
	 */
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
	protected CafeFood item;

	// Level user has not reached
	protected boolean locked;

	// Disable interaction
	private boolean dimmed;

	/**
	 * Base sizes before the one-time halving.
	 */
	static
	{
		rowHeight = 110;
		panelHeight = 200;
		padding = 50;

		// Render colors
		colors = new int[] { 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000, 50000,
				50000, 50000 };

		// Sprite widths
		widths = new int[] { 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32,
				6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, 6 * 32, };

		heights = new int[] { 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32, 10 * 32,
				10 * 32, };

		iconXPercent = new int[] { 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
				50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, };

		iconYPercent = new int[] { 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
				45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, };
	}

	// Sizes are scaled only once
	static private boolean scaled = false;

	/**
	 * Creates new menu entry from service food item
	 *
	 * @param x Horizontal position in slide panel
	 * @param y Vertical position in slide panel
	 * @param currentLevel Current user level
	 * @param food Service food item
	 * @param dimmed Disables interaction
	 */
	public CafeItemCard(int x, int y, int currentLevel, CafeFood food,
			boolean dimmed)
	{
		super(x, y);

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

		// Make card dimmed
		this.dimmed = dimmed;

		// Get service representation of the item
		item = food;
		// item.id must index the size tables and Customer.bubbleSprites.
		itemType = item.id;

		// Locked for different levels
		locked = item.requiredLevel > currentLevel;

		// Get image overlay width
		int panelWidth = (widths[itemType] / 32) * 32;
		// This local hides the static panelHeight. Below this line, panelHeight means the card
		// image height (320 for every entry), not the row panel height.
		int panelHeight = (heights[itemType] / 32) * 32;

		Panel background = new Panel(1, 0, 0, panelWidth, panelHeight);

		// Overlay image size
		setWidth(rowHeight + panelWidth);

		// Create overlay animation
		SpritePlayer sprite = new SpritePlayer(Customer.bubbleSprites[itemType]);

		// Sprite has panel size
		sprite.setTarget(panelWidth, panelHeight);
		// The origin is the bottom centre, so the sprite stands on the panel's lower edge.
		sprite.setOrigin(panelWidth / 2, panelHeight);
		sprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));

		// Portrait card
		if (!dimmed)
		{
			// Make the whole card clickable
			HoverZone invisibleButton = new HoverZone(0, 0, panelWidth, panelHeight);

			// Check taps even if touch position changes
			invisibleButton.setMargins(1, 1);

			// Use button with action
			background.addChild(invisibleButton);
		}

		// Create animation in the left panel header (with scaled
		// dimensions)
		Widget iconWidget = new TargetMarker(
				sprite,
				(iconXPercent[itemType] * panelWidth) / 100,
				(iconYPercent[itemType] * panelHeight) / 100,
				false);

		// Recolor icon
		iconWidget.scale = colors[itemType];

		// Place icon in provided position relative to parent
		background.addChild(iconWidget);

		// The new banner is anchored at the bottom-right corner of the image.
		if (item.isNew)
		{
			// Mark new items
			iconWidget = new TargetMarker(
					new SpritePlayer((short) 14568),
					panelWidth,
					panelHeight,
					false);

			// Create new banner
			background.addChild(iconWidget);
		}

		// Item is locked for this level
		if (locked)
		{
			// Place lock overlay in this instance
			Panel lock = new Panel(1, 0, 0, panelWidth, panelHeight);
			background.addChild(lock);

			// Show required level
			HudText.drawNumber(
					background,
					(panelWidth * 70) / 100,
					(panelHeight * 80) / 100,
					4632,
					item.requiredLevel);
		}

		// Add background to panel
		addChild(background);

		// Text inset is padding / 10: 5 px, or 2 px after halving.
		int left = padding / 10;
		int top = left;

		// Print food rates
		if (item.fameRate > 0)
			HudText.drawLabel(
					this,
					left,
					(panelHeight * 60) / 100,
					4604,
					item.fameRate * item.quantity);
		else if (item.cashRate > 0)
			HudText.drawLabel(
					this,
					left,
					(panelHeight * 60) / 100,
					4605,
					item.cashRate * item.quantity);
		else if (item.foodRate > 0)
			HudText.drawLabel(
					this,
					left,
					(panelHeight * 60) / 100,
					4601,
					item.foodRate * item.quantity);

		// Draw general information about this recipe
		HudText.drawLabel(
				this,
				left,
				(panelHeight * 80) / 100,
				4631,
				item.quantity);

		// Put coin price here
		if (item.priceCoins > 0)
		{
			// Draw coin price
			HudText.drawLabel(
					this,
					panelWidth - left,
					top,
					4603,
					item.priceCoins);

			// Shift offset vertically by draw text height
			top = padding + left + left;
		}

		// Price in rubies
		if (item.priceRubies > 0)
		{
			// Draw ruby price
			HudText.drawLabel(
					this,
					panelWidth - left,
					top,
					4602,
					item.priceRubies);

			// Shift offset vertically by draw text height
			top += padding + left;
		}

		// Price in sapphires
		if (item.priceSapphires > 0)
		{
			// Draw sapphire price
			HudText.drawLabel(
					this,
					panelWidth - left,
					top,
					4601,
					item.priceSapphires);

			// Shift offset vertically by draw text height
			top += padding + left;
		}

		// Cooking time goes below the last price drawn.
		HudText.drawNumber(this, panelWidth - left, top, 4606, item.timeSeconds);
	}

	/**
	 * Width of the menu row for this item
	 *
	 * @return Width of the menu row in pixels
	 */
	public static int widthOf(int itemType)
	{
		// Same rounding to a multiple of 32 as the card image, so row widths match the drawn
		// cards.
		int width = widths[itemType];

		width = (width / 32) * 32;

		return width;
	}

	/**
	 * Height of menu row
	 *
	 * @return Row height in pixels
	 */
	public static int getRowHeight()
	{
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

		return rowHeight;
	}

	/**
	 * Height of panel row
	 *
	 * @return Row height in pixels
	 */
	public static int getPanelHeight()
	{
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

		return panelHeight;
	}

	/**
	 * Result 1 means the card was tapped. Dimmed cards have no HoverZone.
	 */
	@Override
	public final int update()
	{
		// Pass users to inner elements
		int result = super.update();

		// User has pressed this menu button
		if (result == 1)
		{
			// This is main cafe popup
			CafeMenu menu = (CafeMenu) SceneManager.peek();

			// This item is not yet available for the level
			if (locked)
			{
				// "Item is locked"
				int message = 2621444;

				// Create new dialog
				Dialog dialog = new Dialog(
						null, StringTable.getString(message),
						4661,
						-1);

				// Show it in container
				SceneManager.peek().showDialog(dialog);
			}
			else
			{
				// Open food details screen
				CafeFoodScreen screen = new CafeFoodScreen(item, menu);
				SceneManager.push(screen);
			}
		}

		return result;
	}
}
