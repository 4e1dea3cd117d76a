/*
 * Builds a card widget for one ActorType, with an animated portrait panel on the left and up to
 * three cost rows (an icon plus a count) stacked to its right. The static card, margin and
 * per-type tables size that layout, and the size fields are halved once, on first use, when
 * ServiceConfig.pendingSync is set. For that reason the constructor and the size getters call
 * ensureScaled before reading them. When update sees action 1, it either shows a dialog for a
 * disabled card or pushes a PetPurchaseScreen for this pet.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.game.battle.Creature;
import app.ellatec.soap.ActorType;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.screen.ScreenManager;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class PetCard extends Widget
{
	private static int cardWidth = 110;
	private static int cardHeight = 200;
	private static int cardMargin = 50;
	/**
	 * Per-type tables are indexed by petType and hold 19 entries, so the constructor needs a
	 * petType from 0 to 18.
	 */
	private static int[] scaleFactors =
	{ 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536, 65536,
			65536 };

	private static int[] widths =
	{ 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64 };

	private static int[] heights =
	{ 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96, 96 };

	private static int[] offsetsX =
	{ 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60 };

	private static int[] offsetsY =
	{ 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75, 75 };

	private static boolean scaleInitialized = false;
	private ItemTypeScreen pool;
	private int currency;
	private boolean locked;
	protected ActorType pet;
	protected int rarity;
	protected int variant;
	private boolean readOnly;
	protected int slot;
	protected boolean disabled;

	public PetCard(int x, int y, ActorType petData, ItemTypeScreen source, int slot, int petIndex, boolean locked,
			boolean readOnly)
	{
		super(x, y);
		ensureScaled();
		setWidth(cardWidth);
		setHeight(cardHeight);
		this.pool = source;
		// The slot argument is kept in currency and handed on to PetPurchaseScreen, while the slot
		// field holds petIndex.
		this.currency = slot;
		this.locked = locked;

		this.pet = petData;
		this.rarity = petData.petType;
		this.variant = petData.petRace;
		this.readOnly = readOnly;
		this.slot = petIndex;
		this.disabled = false;

		// The size is rounded down to a multiple of 16; 64 and 96 stay as they are, while a value
		// of 100 would become 96.
		int portraitWidth = widths[this.rarity] / 16 * 16;
		int portraitHeight = heights[this.rarity] / 16 * 16;

		Panel panel = new Panel(1, 0, 0, portraitWidth, portraitHeight);
		// The card grows by the portrait width, so 110 + 64 = 174, or 55 + 64 = 119 once the sizes
		// are halved.
		setWidth(cardWidth + portraitWidth);

		AnimatedActor anim = new AnimatedActor(Creature.frameTable[this.rarity][this.variant]);
		anim.setTarget(portraitWidth, portraitHeight);
		anim.setOrigin(portraitWidth / 2, portraitHeight);

		// Locked cards, such as the one PetPurchaseScreen shows, get no button over the portrait.
		if (!this.locked)
		{
			SimpleButton button = new SimpleButton(0, 0, portraitWidth, portraitHeight);
			button.setColor(1, 1);
			panel.addChild(button);
		}

		// The offsets are percentages of the portrait, so 60% of 64 is 38 and 75% of 96 is 72.
		Widget sprite = new ObjectSprite(anim, offsetsX[this.rarity] * portraitWidth / 100,
				offsetsY[this.rarity] * portraitHeight / 100, false);
		sprite.scale = scaleFactors[petData.petType];
		panel.addChild(sprite);

		if (this.pet.isNew)
		{
			ObjectSprite overlay = new ObjectSprite(new AnimatedActor((short) 14568), portraitWidth, portraitHeight, false);
			panel.addChild(overlay);
		}

		addChild(panel);

		// The spacing is 50 / 5 = 10, or 25 / 5 = 5 when halved.
		int spacing = cardMargin / 5;
		int infoY;

		// The rows stack downward. With a crown cost the ruby row starts at 50 + 10 + 10 = 70, and
		// the sapphire row at 70 + 60 = 130. Without a crown cost the ruby row starts at 10.
		if (petData.crownCost > 0)
		{
			TextDraw.addIconCountToElement(this, portraitWidth + spacing, spacing, 4603, petData.crownCost);
			infoY = cardMargin + spacing + spacing;
		}
		else
		{
			infoY = spacing;
		}

		if (petData.rubyCost > 0)
		{
			TextDraw.addIconCountToElement(this, portraitWidth + spacing, infoY, 4602, petData.rubyCost);
			infoY += cardMargin + spacing;
		}

		if (petData.sapphireCost > 0)
		{
			TextDraw.addIconCountToElement(this, spacing + portraitWidth, infoY, 4601, petData.sapphireCost);
			infoY += cardMargin;
		}
	}

	public static int getCardWidth()
	{
		ensureScaled();
		return cardWidth;
	}

	public static int getCardHeight()
	{
		ensureScaled();
		return cardHeight;
	}

	/**
	 * This uses the same rounding as the constructor, so PetListScreen3 can size its grid cells
	 * before any card exists.
	 */
	public static int getPortraitWidth(int rarity)
	{
		return widths[rarity] / 16 * 16;
	}

	/**
	 * The flag is set before halving, so the sizes are halved at most once (110 to 55, 200 to 100,
	 * 50 to 25). The value of pendingSync at the first call decides this for good.
	 */
	private static void ensureScaled()
	{
		if (!scaleInitialized)
		{
			scaleInitialized = true;
			if (ServiceConfig.pendingSync)
			{
				cardWidth /= 2;
				cardHeight /= 2;
				cardMargin /= 2;
			}
		}
	}

	@Override
	public final int update()
	{
		int action = super.update();

		if (action == 1)
		{
			// The cast requires the top screen to be a PetListScreen3 whenever action 1 arrives,
			// even for a disabled card.
			PetListScreen3 listScreen = (PetListScreen3) ScreenManager.peek();
			if (this.disabled)
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2490373), 4661, -1));
			else
			{
				ScreenManager.push(new PetPurchaseScreen(this.pet, this.currency, listScreen, this.pool, this.readOnly));
			}
		}

		return action;
	}
}
