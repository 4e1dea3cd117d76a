/*
 * Builds a stage card widget: a framed sprite chosen by stage kind and level, an optional hover
 * zone, and enabled and bonus overlays. When the game has no matching cells for the stage, it also
 * shows a column with the stage's cost, count, cooldown and limit. Per-kind tables indexed by
 * stageData.kind size and place the sprite. On a click, when update returns 1, the card either
 * recruits and empties the scene stack, shows a bonus notice, or pushes the build screen for the
 * stage.
 */
package app.scene.stage;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.game.screen.band.BridalixBuildScreen;
import app.game.screen.band.BridalixTeamScreen;
import app.hud.BridalixGame;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.animation.SpritePlayer;
import app.mathutil.StringTable;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.ItemSlotData;

public final class StageIntroScene extends Widget {
	/**
	 * Halved once, at first use, when the paused flag is set; for example, 255x200 with margin 50
	 * becomes 127x100 with margin 25.
	 */
	private static int baseWidth = 255;

	private static int baseHeight = 200;

	private static int baseMargin = 50;

	private static short[][] tileIdTable = {
			{ 15956, 15956, 15958, 15957, 15955 },
			{ 16287, 16288, 16289, 16290, 16291, 16292, 16293, 16294, 16295,
					16296, 16297, 16298, 16299, 16300, 16301, 16302, 16303,
					16304, 16305, 16306, 16307, 16308, 16309, 16310 },
			{ 16319, 16311, 16312, 16313, 16314, 16315, 16316, 16317, 16318,
					16320, 16321, 16322, 16323, 16324, 16325, 16326, 16327,
					16328, 16329, 16330, 16331, 16332, 16333, 16334, 16335 },
			{ 16008, 16015, 16016, 16027, 16009, 16020, 16021, 16028, 16010,
					16017, 16014, 16029, 16011, 16022, 16023, 16030, 16012,
					16024, 16025, 16031, 16013, 16018, 16019, 16026 },
			{ 16057, 16065, 16066, 16077, 16058, 16073, 16074, 16078, 16059,
					16063, 16064, 16079, 16060, 16070, 16071, 16080, 16061,
					16072, 16067, 16075, 16062, 16068, 16069, 16076 } };

	/**
	 * The per-kind tables are indexed by stageData.kind; tileIdTable is indexed by kind and then
	 * by stageData.level.
	 */
	private static int[] rewardLimits = { 50000, 65536, 65536, 40000, 46000,
			50000 };

	private static int[] columnCounts = { 192, 250, 250, 192, 192, 192 };

	private static int[] rowCounts = { 192, 192, 192, 192, 192, 192 };

	private static int[] timeLimits = { 50, 50, 50, 45, 45, 55 };

	private static int[] targetPercents = { 90, 80, 30, 70, 50, 65 };

	private static boolean initialized = false;

	private int levelIndex;

	private int stageIndex;

	private boolean freeMode;

	protected ItemSlotData stageData;

	protected boolean hasBonus;

	public StageIntroScene(int x, int y, ItemSlotData stageData,
			boolean freeMode) {
		super(x, y);
		applyScale();
		setWidth(baseWidth);
		setHeight(baseHeight);
		this.levelIndex = stageData.kind;
		this.stageIndex = stageData.level;
		this.freeMode = freeMode;
		this.stageData = stageData;
		// A bonus counts only when it exceeds the value derived from the game's current level; it
		// then blocks the build screen in update.
		this.hasBonus = stageData.bonus > CurrencyTracker.levelForDistance(BridalixGame.level.value);
		// Rounded down to a multiple of 32: for example, 250 becomes 224 and 192 stays 192.
		int width = columnCounts[this.levelIndex] / 32 * 32;
		int height = rowCounts[this.levelIndex] / 32 * 32;
		Panel frame = new Panel(1, 0, 0, width, height);
		// The card widens so the frame sits beside the base width used for the stats column.
		this.setWidth(baseWidth + width);
		int matchCount = BridalixGame.countMatchingCells(this.stageData);
		SpritePlayer sprite = new SpritePlayer(
				tileIdTable[this.levelIndex][this.stageIndex]);
		sprite.setTarget(width, height);
		sprite.setOrigin(width / 2, height);
		// In free mode the frame gets no hover zone.
		if (!this.freeMode) {
			HoverZone hoverZone = new HoverZone(0, 0, width, height);
			hoverZone.setOffset(1, 1);
			frame.addChild(hoverZone);
		}

		// The marker is placed at a percentage of the frame taken from the per-kind tables; for
		// kind 1, 50% of 224 and 80% of 192 give (112, 153).
		Widget marker = new TargetMarker(sprite,
				timeLimits[this.levelIndex] * width / 100, targetPercents[this.levelIndex]
						* height / 100, false);
		marker.scale = rewardLimits[this.levelIndex];
		frame.addChild(marker);
		if (stageData.enabled) {
			frame.addChild(new TargetMarker(new SpritePlayer((short) 14568), width, height, false));
		}

		if (this.hasBonus) {
			frame.addChild(new Panel(1, 0, 0, width, height));
			HudText.drawNumber(frame, width - 57, height - 56, 4642, stageData.bonus);
		}

		this.addChild(frame);
		// Stats are shown only when no cell matches. Each present stat moves rowY down by
		// baseMargin + gap, so absent stats leave no gap; with margin 50 the rows fall at 10, 70
		// and 130.
		if (matchCount == 0) {
			int gap = baseMargin / 5;
			int rowY = gap;
			if (stageData.cost > 0) {
				HudText.drawLabel(this, width + gap, gap, 4603, stageData.cost);
				rowY = gap + baseMargin + gap;
			}

			if (stageData.count > 0) {
				HudText.drawLabel(this, width + gap, rowY, 4602, stageData.count);
				rowY += baseMargin + gap;
			}

			if (stageData.cooldown > 0) {
				HudText.drawLabel(this, width + gap, rowY, 4601, stageData.cooldown);
				rowY += baseMargin + gap;
			}

			if (stageData.limit > 0) {
				// The limit is drawn last, so rowY is not advanced after it.
				HudText.drawNumber(this, width + gap, rowY, 4606, stageData.limit);
			}
		}
	}

	public static int getBaseWidth() {
		applyScale();
		return baseWidth;
	}

	private static void applyScale() {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.paused) {
				baseWidth /= 2;
				baseHeight /= 2;
				baseMargin /= 2;
			}
		}
	}

	public static int getBaseHeight() {
		applyScale();
		return baseHeight;
	}

	@Override
	public final int update() {
		int result = super.update();
		if (result == 1) {
			// Assumes the top scene is a BridalixTeamScreen; any other type throws
			// ClassCastException. It is captured before the push so the build screen receives it.
			BridalixTeamScreen teamScreen = (BridalixTeamScreen) SceneManager.peek();

			// The match count is taken again at click time, so it can differ from the count used
			// when the card was built.
			int matchCount = BridalixGame.countMatchingCells(this.stageData);
			if (matchCount > 0) {
				// Recruiting ends the flow: every scene is popped afterwards.
				BridalixTeamScreen.recruitMember(this.stageData.level, this.stageData.count, this.stageData.cooldown);

				while (!SceneManager.isEmpty()) {
					SceneManager.pop();
				}
			} else if (this.hasBonus) {
				// Dialog code -1 makes this a notice only, and the build screen is not opened.
				SceneManager.peek().showDialog(
						new Dialog(null, StringTable.getString(2424839),
								4661, -1));
			} else {
				MusicPlayer.switchTrack(6, 0, true, true);
				MusicPlayer.rewind();
				SceneManager.push(new BridalixBuildScreen(this.stageData, teamScreen));
			}
		}

		return result;
	}
}
