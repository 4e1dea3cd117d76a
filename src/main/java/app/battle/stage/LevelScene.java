/*
 * Builds one clickable stage tile. It is a square box holding an animated sprite picked by the
 * stage's type and featureId, with optional corner markers. When BridalixGame.countMatchingSlots
 * finds no match, a column of cost and time icons is added to the right of the box. Layout sizes
 * are static and shared by every instance; initScale halves them once if ServiceConfig.pendingSync
 * is set on the first call, so getSceneWidth, getSceneHeight and the constructor agree. update
 * acts on result 1: with a matching slot it records the choice and empties the screen stack, with
 * hasBonus it shows a dialog, and otherwise it pushes a BridalixItemScreen.
 */
package app.battle.stage;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.ellatec.soap.ConcertData;
import app.bridalix.screen.BandResultScreen;
import app.bridalix.screen.BridalixItemScreen;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class LevelScene extends Widget
{
	/**
	 * These are mutable so initScale can halve them; tgap spaces the cost icons in the side
	 * column.
	 */
	private static int s_wTilt = 255;
	private static int s_hTilt = 200;
	private static int tgap = 50;

	/**
	 * Returns the scaled tile width (255, or 127 once halved).
	 */
	public static int getSceneWidth()
	{
		initScale();
		return s_wTilt;
	}

	/**
	 * Returns 200, or 100 once halved.
	 */
	public static int getSceneHeight()
	{
		initScale();
		return s_hTilt;
	}

	/**
	 * Indexed as [type][featureId]. Row 0 holds 5 ids and the other rows 24 or 25, so featureId
	 * must stay below the length of its row.
	 */
	private static short spriteIds[][];
	private static int scales[];
	private static int[] boxWidths;
	private static int[] boxHeights;
	private int spriteIndex;
	private int sceneType;
	private boolean isPreview;
	protected ConcertData stageInfo;
	protected boolean hasBonus;
	private static int[] xperc;
	private static int[] yperc;

	static
	{
		spriteIds = (new short[][]
														{
														{(short) 15956, (short) 15956, (short) 15958, (short) 15957, (short) 15955
														}

				,
														{(short) 16287, (short) 16288, (short) 16289, (short) 16290, (short) 16291
														,
														(short) 16292, (short) 16293, (short) 16294, (short) 16295, (short) 16296
														,
														(short) 16297, (short) 16298, (short) 16299, (short) 16300, (short) 16301
														,
														(short) 16302, (short) 16303, (short) 16304, (short) 16305, (short) 16306
														,
														(short) 16307, (short) 16308, (short) 16309, (short) 16310
														}

				,
														{(short) 16319, (short) 16311, (short) 16312, (short) 16313, (short) 16314
														,
														(short) 16315, (short) 16316, (short) 16317, (short) 16318, (short) 16320
														,
														(short) 16321, (short) 16322, (short) 16323, (short) 16324, (short) 16325
														,
														(short) 16326, (short) 16327, (short) 16328, (short) 16329, (short) 16330
														,
														(short) 16331, (short) 16332, (short) 16333, (short) 16334, (short) 16335
														}

				,
														{(short) 16008, (short) 16015, (short) 16016, (short) 16027, (short) 16009
														,
														(short) 16020, (short) 16021, (short) 16028, (short) 16010, (short) 16017
														,
														(short) 16014, (short) 16029, (short) 16011, (short) 16022, (short) 16023
														,
														(short) 16030, (short) 16012, (short) 16024, (short) 16025, (short) 16031
														,
														(short) 16013, (short) 16018, (short) 16019, (short) 16026
														}

				,
														{(short) 16057, (short) 16065, (short) 16066, (short) 16077, (short) 16058
														,
														(short) 16073, (short) 16074, (short) 16078, (short) 16059, (short) 16063
														,
														(short) 16064, (short) 16079, (short) 16060, (short) 16070, (short) 16071
														,
														(short) 16080, (short) 16061, (short) 16072, (short) 16067, (short) 16075
														,
														(short) 16062, (short) 16068, (short) 16069, (short) 16076}
														}
				);

		// Per-id values assigned to the scene sprite's scale.
		scales = (new int[]
												{
												0x0000c350, 0x00010000, 0x00010000, 0x00009c40, 0x0000b3b0
												, 0x0000c350
												}
		);

		// Indexed by stage type, like boxHeights, xperc and yperc. The constructor rounds each
		// width down to a multiple of 16, so 125 becomes 112 and 96 stays 96.
		boxWidths = (new int[]
										{
										96, 125, 125, 96, 96
										, 96
										}
		);
		boxHeights = (new int[]
										{
										96, 96, 96, 96, 96
										, 96
										}
		);
		// Gives the sprite anchor as a percentage of the rounded box. For type 1 that is 50% of
		// 112 = 56 across and 80% of 96 = 76 down after integer division.
		xperc = (new int[]
										{
										50, 50, 50, 45, 45
										, 55
										}
		);
		yperc = (new int[]
										{
										90, 80, 30, 70, 50
										, 65
										}
		);
	}

	private static boolean scaleChecked;

	// Halves the layout sizes once when the flag is set
	private static void initScale()
	{
		// scaleChecked is set before the flag is read, so scaling happens at most once and a later
		// change of pendingSync has no effect; integer halving gives 255 to 127, 200 to 100, 50 to
		// 25.
		if (!scaleChecked)
		{
			scaleChecked = true;
			if (ServiceConfig.pendingSync)
			{
				s_wTilt /= 2;
				s_hTilt /= 2;
				tgap /= 2;
			}
		}
	}

	public LevelScene(int x, int y, ConcertData _stageInfo, boolean preview)
	{
		super(x, y);
		initScale();
		setWidth(s_wTilt);
		setHeight(s_hTilt);
		int stageId = _stageInfo.type;
		spriteIndex = _stageInfo.featureId;
		isPreview = preview;
		stageInfo = _stageInfo;
		sceneType = stageId;
		// hasBonus is fixed at construction from the score at that moment; update reads this
		// stored value and does not recompute it.
		hasBonus = (stageInfo.unlockLevel > CurrencyTracker.getBonusLevel(BridalixGame.level.score));
		int boxWidth = boxWidths[stageId] / 16 * 16;
		int boxHeight = boxHeights[stageId] / 16 * 16;
		Panel worldScene = new Panel(1, 0, 0, boxWidth, boxHeight);
		// Widens the widget by the box width so the cost column, which starts at x = boxWidth,
		// falls inside it; for type 1 at full scale that is 255 + 112 = 367.
		setWidth(s_wTilt + boxWidth);
		// slotMatched only decides whether the cost icons are drawn; update calls
		// countMatchingSlots again when the tile is clicked.
		boolean slotMatched = BridalixGame.countMatchingSlots(_stageInfo) > 0;
		AnimatedActor sprite = new AnimatedActor(spriteIds[stageId][spriteIndex]);
		sprite.setTarget(boxWidth, boxHeight);
		// Anchors the sprite at the bottom centre of its box.
		sprite.setOrigin(boxWidth / 2, boxHeight);
		// Only tiles that are not previews get a button covering the box.
		if (!isPreview)
		{
			SimpleButton button = new SimpleButton(0, 0, boxWidth, boxHeight);
			button.setColor(1, 1);
			worldScene.addChild(button);
		}
		Widget spriteWidget = new ObjectSprite(sprite, ((LevelScene.xperc[stageId] * boxWidth) / 100)
																								, (yperc[stageId] * boxHeight) / 100, false);
		spriteWidget.scale = LevelScene.scales[stageId];
		worldScene.addChild(spriteWidget);
		if (_stageInfo.isNew)
		{
			// Places the marker at the bottom-right corner of the box.
			worldScene.addChild(new ObjectSprite(new AnimatedActor((short) 14568), boxWidth, boxHeight, false));
		}
		if (hasBonus)
		{
			// A second full-box panel is added after the sprite, and the unlock level is drawn 28
			// px in from the bottom-right corner.
			worldScene.addChild(new Panel(1, 0, 0, boxWidth, boxHeight));
			TextDraw.addIconValue(worldScene, boxWidth - 28, boxHeight - 28, 4642, _stageInfo.unlockLevel);
		}
		addChild(worldScene);
		if (!slotMatched)
		{
			// margin is 10 (or 5 when halved), and each drawn icon moves offsety down by tgap +
			// margin, which is 60 (or 30). With crown and ruby costs both set, the crown icon sits
			// at y 10 and the ruby icon at y 70; zero costs are skipped without leaving a gap.
			int margin = tgap / 5;
			int offsety = margin;
			if (_stageInfo.crownCost > 0)
			{
				TextDraw.addIconCountToElement(this, boxWidth + margin, margin, 4603, _stageInfo.crownCost);
				offsety += tgap + margin;
			}
			if (_stageInfo.rubyCost > 0)
			{
				TextDraw.addIconCountToElement(this, boxWidth + margin, offsety, 4602, _stageInfo.rubyCost);
				offsety += tgap + margin;
			}
			if (_stageInfo.sapphireCost > 0)
			{
				TextDraw.addIconCountToElement(this, boxWidth + margin, offsety, 4601, _stageInfo.sapphireCost);
				offsety += tgap + margin;
			}
			if (_stageInfo.buildTime > 0)
			{
				TextDraw.addIconValue(this, boxWidth + margin, offsety, 4606, _stageInfo.buildTime);
				offsety += tgap + margin;
			}
		}
	}

	@Override
	public final int update()
	{
		int result = super.update();
		if (result == 1)
		{
			// The top screen must be a BandResultScreen or the cast throws. It is read before any
			// branch and later handed to BridalixItemScreen.
			BandResultScreen resultScreen = (BandResultScreen) ScreenManager.peek();
			if (BridalixGame.countMatchingSlots(stageInfo) > 0)
			{
				BandResultScreen.recordChoice(stageInfo.featureId, stageInfo.rubyCost, stageInfo.sapphireCost);
				// Pops every screen, not just this one.
				while (!ScreenManager.isEmpty())
					ScreenManager.pop();
			} else if (hasBonus)
			{
				ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(2424839), 4661, -1));
			} else
			{
				// Audio is switched before the item screen is pushed.
				MusicPlayer.switchTrack(6, 0, true, true);
				MusicPlayer.stopAll();
				ScreenManager.push(new BridalixItemScreen(stageInfo, resultScreen));
			}
		}
		return result;
	}
}
