/*
 * Builds a display card for one AnimalData. The card has a thumbnail with the animal's animation,
 * a right column of nonzero costs followed by the build time, and a left column of nonzero payouts
 * rising from the thumbnail's bottom. The static sizes are halved once, on the first construction,
 * when ServiceConfig.pendingSync is set. update passes the widget's code through.
 */
package app.ui.inventory.slot;

import app.currency.tracking.MersenneTwister;
import app.currency.tracking.ServiceConfig;
import app.geometry.Point;
import app.ellatec.soap.AnimalData;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.zoo.building.ZooLotView;

public final class ItemCardLarge extends Widget
{
	private static int  cardWidth  = 110;
	private static int  cardHeight = 200;
	private static int  barWidth   = 50;
	/**
	 * Twenty-entry tables indexed by unitData.type. The x and y offsets are percentages of the
	 * thumbnail size. Entries 10 to 12, 15 and 16 use x 60 instead of 40, which moves the sprite
	 * right.
	 */
	private static int[]scales   = {50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000,
		50000, 50000, 50000, 50000};
	private static int[]imgWidths  ={175, 175, 175, 175,
		175, 175, 175, 175,
		175, 175, 175, 175,
		175, 175, 175, 175,
		175, 175, 175, 175};
	private static int[]imgHeights ={115, 115, 115, 115,
		115, 115, 115, 115,
		115, 115, 115, 115,
		115, 115, 115, 115,
		115, 115, 115, 115};
	private static int[]imgXOff    ={40, 40, 40, 40,
		40, 40, 40, 40,
		40, 40, 60, 60,
		60, 40, 40, 60,
		60, 40, 40, 40};
	private static int[]imgYOff    ={90, 90, 90, 90,
		90, 90, 90, 90,
		90, 90, 90, 90,
		90, 90, 90, 90,
		90, 90, 90, 90};
	/**
	 * Guards the one-time halving of cardWidth, cardHeight and barWidth, which every card of this
	 * class shares.
	 */
	private static boolean needResize = false;
	
	private boolean showLabels;
	
	protected AnimalData unitData;
	protected int selectedIndex;
	
	public ItemCardLarge(int x, int y, AnimalData unitData, int user, boolean showLabels)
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
		
		this.showLabels = showLabels;
		this.unitData = unitData;
		selectedIndex = 0;
		
		// 175 rounds down to 160 and 115 to 112, the nearest lower multiples of 16.
		int  imgWidth = (imgWidths [this.unitData.type] / 16) * 16;
		int imgHeight = (imgHeights[this.unitData.type] / 16) * 16;
		
		Panel thumbnail = new Panel(1, 0, 0, imgWidth, imgHeight);
		// The final width is 110 + 160 = 270, or 55 + 160 = 215 after halving.
		setWidth(cardWidth + imgWidth);
		
		// Animation id taken from the first entry for this type and featureId.
		short id = ZooLotView.animationIds[this.unitData.type][this.unitData.featureId][0];		
		AnimatedActor icon =  new AnimatedActor(id);
		
		icon.setTarget(imgWidth, imgHeight);
		icon.setOrigin(imgWidth / 2, imgHeight);
		icon.setFrameIndex(MersenneTwister.nextRange(0, 1000));
		
		// With showLabels false, a covering button is added under the sprite.
		if(!this.showLabels)
		{
			SimpleButton b = new SimpleButton(0, 0, imgWidth, imgHeight);
			b.setColor(1, 1);
			thumbnail.addChild(b);
		}
		
		// For type 0 this is 40% of 160 = 64 and 90% of 112 = 100 (100.8 truncated). Types with a
		// 60 offset sit at x 96.
		Point spritePos = new Point(imgXOff[this.unitData.type] * imgWidth  / 100,imgYOff[this.unitData.type] * imgHeight / 100);
		Widget sprite = new ObjectSprite(icon, spritePos.x, spritePos.y, false);
		sprite.scale = scales[this.unitData.type];
		thumbnail.addChild(sprite);
		
		addChild(thumbnail);
		
		// The right column starts at gap and steps by barWidth + gap. With barWidth 50 that gives
		// y 10, 70, 130 and 190. Zero stats take no row.
		int gap = barWidth / 5;
		int costY = gap;
		
		if(this.unitData.crownCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4603, this.unitData.crownCost);
			costY = barWidth + gap + gap;
		}
		
		if(this.unitData.rubyCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4602, this.unitData.rubyCost);
			costY += barWidth + gap;
		}
		
		if(this.unitData.sapphireCost > 0)
		{
			TextDraw.addIconCountToElement(this, imgWidth + gap, costY, 4601, this.unitData.sapphireCost);
			costY += barWidth + gap;
		}
		
		// The build time always follows the last shown cost: y 190 with all three costs and y 10
		// with none.
		TextDraw.addIconValue(this, imgWidth + gap, costY, 4606, this.unitData.buildTime);
		
		// The left column grows upward from the bottom of the thumbnail, one barWidth + gap step
		// per shown stat.
		int payoutY = imgHeight - (barWidth + gap);
		// With imgHeight 112 and a step of 60, the first payout row is at y 112 - 60 = 52.
		if(unitData.crownPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4605, unitData.crownPayout);
			payoutY -= barWidth + gap;
		}
		
		if(unitData.rubyPayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4604, unitData.rubyPayout);
			payoutY -= barWidth + gap;
		}
		
		if(unitData.sapphirePayout > 0)
		{
			TextDraw.addIconCountToElement(this, gap, payoutY, 4601, unitData.sapphirePayout);
		}
	}
	
	/**
	 * Returns the code from super.update() to the caller unchanged.
	 */
	@Override
	public final int update()
	{
		final int code = super.update();
		
		if(code == 1)
		{
			ScreenManager.peek();
		}
		
		return code;
	}
}
