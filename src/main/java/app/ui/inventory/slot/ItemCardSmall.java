/*
 * Builds a purchase card for one AnimalStats entry. The card has a thumbnail with a per-animal
 * animation taken from drawIds and a right column of nonzero costs followed by the build time; it
 * shows no payouts. Locking compares entry.unlockLevel with the level derived from the lot score.
 * The static sizes are halved once per class when ServiceConfig.pendingSync is set at first use.
 * update pushes AnimalPurchaseScreen on activation, or shows a dialog when the card is locked.
 */
package app.ui.inventory.slot;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AnimalStats;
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
import app.zoo.build.AnimalListScreen;
import app.zoo.build.AnimalPurchaseScreen;

public final class ItemCardSmall extends Widget
{
	private static int  cardWidth  = 110;
	private static int  cardHeight = 200;
	private static int  iconSize   = 50;
	
	/**
	 * Seven-entry tables indexed by entry.animalId, so animalId must be 0 to 6. The offsets are
	 * percentages of the thumbnail.
	 */
	private static int[]scales   = {42000, 42000,
		42000, 42000, 42000,
		42000, 42000};
	
	private static int[]imgWidths  ={96, 96,
		96, 96, 96,
		96, 96};
	
	private static int[]imgHeights ={160, 160,
		160, 160, 160,
		160, 160};
	
	private static int[]imgXOff    ={50, 50,
		50, 50, 50,
		50, 50};
	
	private static int[]imgYOff    ={88, 88,
		88, 88, 88,
		88, 88};
	
	/**
	 * Set before the pendingSync test, so the shared sizes are halved at most once, by whichever
	 * of the constructor or getPanel* methods runs first.
	 */
	private static boolean needResize = false;
	
	/**
	 * Animation ids indexed by animalId, one for each entry of the layout tables.
	 */
	private short[]drawIds = {16163, 16164, 
		16165, 16166, 16167,
		16168, 16172};
	
	private int itemId;
	private boolean isInteractable;
	
	protected AnimalStats entry;
	protected int itemType;
	protected int slotIndex;
	protected boolean isMaxLevel;
	
	public ItemCardSmall(int x, int y, AnimalStats entry, int slotIndex, boolean isInteractable)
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
		
		itemId = entry.animalId;
		this.isInteractable = isInteractable;
		this.entry = entry;
		itemType = entry.animalId;
		this.slotIndex = slotIndex;
		
		// An unlock level above the player's derived level marks the card as locked. A locked card shows
		// that value and answers taps with a dialog.
		isMaxLevel = entry.unlockLevel > CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
		
		// Both stay unchanged, because 96 and 160 are already multiples of 16.
		int  imgWidth = (imgWidths [itemType] / 16) * 16;
		int imgHeight = (imgHeights[itemType] / 16) * 16;
		
		Panel thumbnail = new Panel(1, 0, 0, imgWidth, imgHeight);
		// The card is 206 wide normally and 151 after halving.
		setWidth(cardWidth + imgWidth);
		
		AnimatedActor icon =  new AnimatedActor(drawIds[itemType]);
		
		icon.setTarget(imgWidth, imgHeight);
		icon.setOrigin(imgWidth / 2, imgHeight);
		icon.setFrameIndex(MersenneTwister.nextRange(0, 1000));
		
		if(!isInteractable)
		{
			SimpleButton b = new SimpleButton(0, 0, imgWidth, imgHeight);
			b.setColor(1, 1);
			thumbnail.addChild(b);
		}
		
		// 50% of 96 gives x 48, and 88% of 160 gives y 140, near the thumbnail's bottom.
		Widget sprite = new ObjectSprite(icon, imgXOff[itemType] * imgWidth  / 100, imgYOff[itemType] * imgHeight / 100, false);
		sprite.scale = scales[itemType];
		thumbnail.addChild(sprite);
		
		if(isMaxLevel)
		{
			thumbnail.addChild(new Panel(1, 0, 0, imgWidth, imgHeight));
			// The level value sits at 69, 133, 27 pixels in from the bottom-right corner.
			TextDraw.addIconValueToLayout(thumbnail, imgWidth - 27, imgHeight - 27, 4709, entry.unlockLevel);
		}
		
		addChild(thumbnail);
		
		// With iconSize 50 and gap 10, rows fall at 10, 70, 130 and 190. When halved, iconSize 25
		// and gap 5 give 5, 35, 65 and 95.
		int gap = iconSize / 5;
		int costY = gap;
		
		if(entry.crownCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4603, entry.crownCost);
			// This assigns rather than adds. Since gap + iconSize + gap equals the += step from
			// gap, the next row lands at 70 whether or not the crown row is shown.
			costY = iconSize + gap + gap;
		}
		
		if(entry.rubyCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4602, entry.rubyCost);
			costY += iconSize + gap;
		}
		
		if(entry.sapphireCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4601, entry.sapphireCost);
			costY += iconSize + gap;
		}
		
		// The build time is always shown, directly after the last nonzero cost.
		TextDraw.addIconValue(this, imgWidth + gap, costY, 4606, entry.buildTime);
	}
	
	/**
	 * Same one-time halving as the constructor. Returns only the static width, without the
	 * thumbnail.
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
	 * Thumbnail width for an animalId, rounded down to a multiple of 16.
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
			// The cast requires an AnimalListScreen on top, and it is made before the lock check.
			final AnimalListScreen screen = (AnimalListScreen)ScreenManager.peek();
			
			if(isMaxLevel)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424840), 4661, -1));
				return code;
			}

			// Passes the entry, its animalId and the list screen captured above.
			ScreenManager.push(new AnimalPurchaseScreen(entry, itemId, screen));
		}
		
		return code;
	}
}
