/*
 * Builds a fixed-size shop card for one ShopItem: a thumbnail panel with an animated sprite,
 * payout rows and a payout-time row over it, and a cost column to its right when no free space
 * exists for the item. The static sizes are halved at most once per class, on the first
 * constructor or getPanel* call, when ServiceConfig.pendingSync is set. Cards and the static
 * getters therefore report the same sizes. update answers the card's activation code by placing
 * the item, showing a lock dialog or pushing a ShopItemScreen.
 */
package app.ui.inventory.slot;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.ShopItem;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;
import app.zoo.building.Config;
import app.zoo.building.ZooShopIcon;
import app.zoo.build.ShopItemScreen;
import app.zoo.build.ShopListScreen;

public final class ItemCardCompact extends Widget
{
	private static int  cardWidth  = 110;
	private static int  cardHeight = 200;
	private static int  iconSize   = 50;
	
	/**
	 * Per-type layout tables indexed by data.shopType. Each holds seven entries, so shopType must
	 * be 0 to 6. imgXOff and imgYOff are percentages of the thumbnail size.
	 */
	private static int[]scales   = {65000, 65000,
		65000, 65000, 65000,
		65000, 65000};
	
	private static int[]imgWidths  ={96, 96,
		96, 96, 96,
		96, 96};
	
	private static int[]imgHeights ={160, 160,
		160, 160, 160,
		160, 160};
	
	private static int[]imgXOff    ={50, 50,
		50, 50, 50,
		50, 50};
	
	private static int[]imgYOff    ={45, 45,
		45, 45, 45,
		45, 45};
	
	/**
	 * Set before the pendingSync test, so the halving runs at most once no matter which of the
	 * three entry points comes first. A later change to pendingSync has no effect.
	 */
	private static boolean needResize = false;
	
	private int itemId;
	private boolean isInteractable;
	
	protected ShopItem data;
	protected int itemType;
	protected boolean isMaxLevel;
	
	public ItemCardCompact(int x, int y, ShopItem data, boolean isInteractable)
	{
		super(x, y);
		
		if(!needResize)
		{
			needResize = true;
			if(ServiceConfig.pendingSync)
			{
				cardWidth /= 2;
				cardHeight /= 2;
				iconSize /= 2;
			}
		}
		
		setWidth(cardWidth);
		setHeight(cardHeight);
		
		itemId = data.type;
		this.isInteractable = isInteractable;
		this.data = data;
		itemType = data.shopType;
		
		// True when the item's unlockLevel is above the level CurrencyTracker derives from the lot
		// score. Such a card gets a covering panel showing the level, and a tap opens a dialog.
		isMaxLevel = data.unlockLevel > CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
		
		// Rounds down to a multiple of 16: 96 stays 96, while 100 would become 96.
		int  imgWidth = (imgWidths [itemType] / 16) * 16;
		int imgHeight = (imgHeights[itemType] / 16) * 16;
		
		Panel thumbnail = new Panel(1, 0, 0, imgWidth, imgHeight);
		// Widens the card to the static width plus the thumbnail, e.g. 110 + 96 = 206, or 55 + 96
		// = 151 after halving. getPanelWidth returns only the static part.
		setWidth(cardWidth + imgWidth);
		
		// A positive free-space count means the item can be placed straight away. The cost column
		// is then skipped, and update places the item instead of opening a purchase screen.
		boolean placed = Config.countFreeSpaces(data) > 0;
		
		short id = ZooShopIcon.frameTable[data.shopType][data.featureId];
		AnimatedActor icon =  new AnimatedActor(id);
		
		icon.setTarget(imgWidth, imgHeight);
		icon.setOrigin(imgWidth / 2, imgHeight);
		// Starts the animation at a random frame from MersenneTwister.nextRange(0, 1000).
		icon.setFrameIndex(MersenneTwister.nextRange(0, 1000));
		
		// The covering button goes in before the sprite, so the sprite is added above it.
		if(!isInteractable)
		{
			SimpleButton b = new SimpleButton(0, 0, imgWidth, imgHeight);
			b.setColor(1, 1);
			thumbnail.addChild(b);
		}
		
		// Offsets are percentages of the thumbnail: 50% of 96 gives x 48 and 45% of 160 gives y
		// 72.
		Widget sprite = new ObjectSprite(icon, imgXOff[itemType] * imgWidth  / 100, imgYOff[itemType] * imgHeight / 100, false);
		sprite.scale = scales[itemType];
		thumbnail.addChild(sprite);
		
		if(isMaxLevel)
		{
			thumbnail.addChild(new Panel(1, 0, 0, imgWidth, imgHeight));
			// The level value sits 27 pixels in from the thumbnail's bottom-right corner, at 69,
			// 133 for a 96 by 160 thumbnail.
			TextDraw.addIconValueToLayout(thumbnail, imgWidth - 27, imgHeight - 27, 4709, data.unlockLevel);
		}
		
		addChild(thumbnail);
		
		// iconSize / 10 is 5 normally, or 2 after halving, because 25 / 10 truncates.
		int gap = iconSize / 10;
		// Rows use percentages of thumbnail height. For 160 that is y 96 for the first payout and
		// y 128 for the time; each further positive payout sits one row higher.
		int payoutY = (60 * imgHeight) / 100;
		
		if(data.rubyPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4604, data.rubyPayout);
			payoutY -= iconSize + gap;
		}
		
		if(data.crownPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4605, data.crownPayout);
			payoutY -= iconSize + gap;
		}
		
		if(data.sapphirePayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4601, data.sapphirePayout);
		}
		
		TextDraw.addIconValue(this, gap, (80 * imgHeight) / 100, 4630, data.payoutTime);
		
		if(placed)return;
		
		// The cost column sits at x imgWidth + gap, which is 101. Rows fall at 5, then iconSize +
		// 2 * gap = 60, then 115. A zero cost takes no row.
		int costY = gap;
		
		if(data.crownCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4603, data.crownCost);
			costY = iconSize + gap + gap;
		}
		
		if(data.rubyCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4602, data.rubyCost);
			costY += iconSize + gap;
		}
		
		if(data.sapphireCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4601, data.sapphireCost);
		}
	}
	
	/**
	 * Applies the same one-time halving as the constructor, so layouts sized before any card
	 * exists agree with later cards.
	 */
	public static int getPanelWidth()
	{
		if(!needResize)
		{
			needResize = true;
			if(ServiceConfig.pendingSync)
			{
				cardWidth /= 2;
				cardHeight /= 2;
				iconSize /= 2;
			}
		}
		return cardWidth;
	}
	
	public static int getPanelHeight()
	{
		if(!needResize)
		{
			needResize = true;
			if(ServiceConfig.pendingSync)
			{
				cardWidth /= 2;
				cardHeight /= 2;
				iconSize /= 2;
			}
		}
		return cardHeight;
	}
	
	/**
	 * Thumbnail width for a shop type, rounded down to a multiple of 16 as in the constructor.
	 * itemId must be 0 to 6, or the array access throws.
	 */
	public static int getCardWidth(int itemId)
	{
		return (imgWidths [itemId] / 16) * 16;
	}
	
	@Override
	public final int update()
	{
		final int code = super.update();
		
		if(code == 1)
		{
			// The cast needs the top screen to be a ShopListScreen. It runs before the branches,
			// so an activation with another screen on top throws ClassCastException.
			final ShopListScreen screen = (ShopListScreen)ScreenManager.peek();
			
			if(Config.countFreeSpaces(data) > 0)
			{
				// Placement is checked before the lock: with free space the item is placed and
				// every screen is popped, leaving the stack empty.
				ShopListScreen.placeShopItem(data.type);
				while(!ScreenManager.isEmpty())ScreenManager.pop();
				
				return code;
			}
			
			if(isMaxLevel)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424841), 4661, -1));
				return code;
			}
			
			// Opens the purchase screen, passing the list screen captured above.
			ScreenManager.push(new ShopItemScreen(data, screen));
		}
		
		return code;
	}
}
