/*
 * Builds a card for one ZooDecorParams attraction offer. It shows a thumbnail with the type's
 * animation and a right column of nonzero costs followed by the build time. A left column shows
 * the payout time, then payouts taken from the first catalog animal of the same type. A locked
 * offer gets an overlay with its unlock level. The static sizes are halved once per class when
 * ServiceConfig.pendingSync is set at first use, through the constructor or either getPanel*
 * method. update opens ZooAttractionScreen on activation, or a dialog when the offer is locked.
 */
package app.ui.inventory.slot;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.AnimalData;
import app.ellatec.soap.ZooDecorParams;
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
import app.zoo.building.ZooLotView;
import app.zoo.build.ZooAttractionScreen;
import app.zoo.build.ZooExhibitListScreen;

public final class ItemCardMedium extends Widget
{
	private static int  cardWidth  = 110;
	private static int  cardHeight = 200;
	private static int  barWidth   = 50;
	/**
	 * Sprite scales per decorType; 0x8000 is 32768, and entries 13, 14 and 19 use other values.
	 * All five tables have twenty entries, so decorType must be 0 to 19.
	 */
	private static int[]scales   = {0x8000, 0x8000, 0x8000, 0x8000,
		0x8000, 0x8000, 0x8000, 0x8000,
		0x8000, 0x8000, 0x8000, 0x8000,
		0x8000, 40000, 56000, 0x8000,
		0x8000, 0x8000, 0x8000, 45000};
	
	private static int[]imgWidths  ={105, 105, 105, 105,
		105, 105, 105, 105,
		105, 105, 105, 105,
		105, 105, 105, 105,
		105, 105, 105, 105};
	
	private static int[]imgHeights ={160, 160, 160, 160,
		160, 160, 160, 160,
		160, 160, 160, 160,
		160, 160, 160, 160,
		160, 160, 160, 160};
	
	private static int[]imgXOff    ={40, 40, 40, 40,
		40, 40, 40, 40,
		40, 40, 60, 60,
		60, 40, 40, 60,
		60, 40, 40, 40};
	
	private static int[]imgYOff    ={55, 55, 55, 55,
		55, 55, 55, 55,
		55, 55, 55, 55,
		55, 55, 55, 55,
		55, 55, 55, 55};
	
	/**
	 * Set before the pendingSync test, so the halving of cardWidth, cardHeight and barWidth runs
	 * at most once, whichever entry point runs first.
	 */
	private static boolean needResize = false;
	
	private int itemId;
	private boolean isInteractable;
	
	protected boolean isMaxLevel;
	protected ZooDecorParams offer;
	protected int itemType;
	protected int slotIndex;
	
	public ItemCardMedium(int x, int y, ZooDecorParams offer, int slotIndex, boolean isInteractable)
	{
		super(x, y);
		
		if(!needResize)
		{
			needResize = true;
			if(ServiceConfig.pendingSync)
			{
				cardWidth /= 2;
				cardHeight /= 2;
				barWidth /= 2;
			}
		}
		
		setWidth(cardWidth);
		setHeight(cardHeight);
		
		// itemId and itemType both hold decorType. itemType indexes the layout tables, and itemId
		// is passed to ZooAttractionScreen.
		itemId = offer.decorType;
		this.isInteractable = isInteractable;
		this.offer = offer;
		itemType = offer.decorType;
		this.slotIndex = slotIndex;
		
		// True when offer.unlockLevel exceeds the level derived from the player's stats. Such a card
		// gets an extra panel showing the requirement, and a tap opens a dialog instead of the
		// attraction screen.
		isMaxLevel = offer.unlockLevel > CurrencyTracker.getLevelForStat(Config.zoo.lot.score);
		
		// 105 rounds down to 96, and 160 stays 160.
		int  imgWidth = (imgWidths [itemType] / 16) * 16;
		int imgHeight = (imgHeights[itemType] / 16) * 16;
		
		Panel thumbnail = new Panel(1, 0, 0, imgWidth, imgHeight);
		// The card width becomes 110 + 96 = 206, or 151 after halving.
		setWidth(cardWidth + imgWidth);
		
		// Always uses the first feature's first animation for the type.
		short id = ZooLotView.animationIds[itemType][0][0];
		AnimatedActor icon =  new AnimatedActor(id);
		
		icon.setTarget(imgWidth, imgHeight);
		icon.setOrigin(imgWidth / 2, imgHeight);
		icon.setFrameIndex(MersenneTwister.nextRange(0, 1000));
		
		if(!isInteractable)
		{
			SimpleButton b = new SimpleButton(0, 0, imgWidth, imgHeight);
			b.setColor(1, 1);
			thumbnail.addChild(b);
		}
		
		// For decorType 0, x = 40 * 96 / 100 = 38 and y = 55 * 160 / 100 = 88. An offset of 60
		// gives x 57.
		Widget sprite = new ObjectSprite(icon, imgXOff[itemType] * imgWidth  / 100, imgYOff[itemType] * imgHeight / 100, false);
		sprite.scale = scales[itemType];
		thumbnail.addChild(sprite);
		
		if(isMaxLevel)
		{
			thumbnail.addChild(new Panel(1, 0, 0, imgWidth, imgHeight));
			TextDraw.addIconValueToLayout(thumbnail, imgWidth - 27, imgHeight - 27, 4709, offer.unlockLevel);
		}
		
		addChild(thumbnail);
		
		// barWidth / 5 is 10 normally and 5 when halved, so every row step, barWidth + gap, is 60
		// or 30.
		int gap = barWidth / 5;
		int costY = gap;
		
		if(offer.crownCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4603, offer.crownCost);
			costY = barWidth + gap + gap;
		}
		
		if(offer.rubyCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4602, offer.rubyCost);
			costY += barWidth + gap;
		}
		
		if(offer.sapphireCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4601, offer.sapphireCost);
			costY += barWidth + gap;
		}
		
		// The build time follows the last shown cost: y 10 with no costs and y 190 with all three.
		TextDraw.addIconValue(this, imgWidth + gap, costY, 4606, offer.buildTime);
		
		// With imgHeight 160, the payout time row is at y 100 and the first animal payout at y 40.
		int payoutY = imgHeight - (barWidth + gap);
		// The payout time row is always drawn, so the animal stats start one step higher.
		TextDraw.addIconValue(this, gap, payoutY, 4630, offer.payoutTime);
		payoutY -= barWidth + gap;
		
		// first catalog animal of the same type
		AnimalData concma = null;
		// A linear scan over the catalog that stops at the first match.
		for(int i = 0; i < Config.zooTemplate.animals.length; ++i)
		{
			if(Config.zooTemplate.animals[i].type == offer.decorType)
			{
				concma = Config.zooTemplate.animals[i];
				break;
			}
		}
		
		// Needs a catalog animal whose type equals offer.decorType. Otherwise concma is still null
		// here, and this access throws NullPointerException.
		if(concma.crownPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4605, concma.crownPayout);
			payoutY -= barWidth + gap;
		}
		
		if(concma.rubyPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4604, concma.rubyPayout);
			payoutY -= barWidth + gap;
		}
		
		if(concma.sapphirePayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4601, concma.sapphirePayout);
		}
	}
	
	/**
	 * Same one-time halving as the constructor, so sizes read before any card exists match later
	 * cards.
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
				barWidth /= 2;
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
				barWidth /= 2;
			}
		}
		return cardHeight;
	}
	
	/**
	 * Thumbnail width for a decorType, rounded down to a multiple of 16 (105 gives 96).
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
			// The cast requires a ZooExhibitListScreen on top of the stack, and it is made before
			// the lock check.
			final ZooExhibitListScreen screen = (ZooExhibitListScreen)ScreenManager.peek();
			
			if(isMaxLevel)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424837), 4661, -1));
				return code;
			}

			// Passes the decorType held in itemId and the list screen captured above.
			ScreenManager.push(new ZooAttractionScreen(offer, itemId, screen));
		}
		
		return code;
	}
}
