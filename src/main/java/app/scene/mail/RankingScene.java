/*
 * Builds a scrollable two-row grid of RewardItem tiles, one per service-table entry. Locked
 * entries come first, and the rest follow by rank, or by level for unranked ones. pollResult turns
 * a tile's result code 1000 + index into either a limit dialog or a pushed ChoiceScreen for that
 * entry. It closes on code 999 or the back key, and onStep sends code 101 from the rank-limit
 * dialog to the shop.
 */
package app.scene.mail;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.collections2.ObjectList;
import c.a.a.a.d.KeyInput;
import app.geometry2.Point2D;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.mathutil.StringTable;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.webservice.Message2;

public final class RankingScene extends Screen2 {
	/**
	 * Snapshots of each entry's id, level and rank, indexed like serviceTable.entries; they are
	 * static, so each new RankingScene overwrites them.
	 */
	public static int[] entryIds;

	public static int[] entryLevels;

	public static int[] entryRanks;

	public static short[] entryItemIds = { 14545, 14546, 14547, 14548, 14549,
			14550, 14551, 14552, 14553, 14554, 14555, 14556, 14557, 14558,
			14559, 14560, 14561, 14562, 14563, 14564, 14565, 14566 };

	private ScrollBar rankGrid;

	private String title;

	private int resultCode;

	private int mode;

	/**
	 * Without arguments, the ranking type is -1 and the title is null.
	 */
	public RankingScene() {
		this.buildScreen(-1, null);
	}

	public RankingScene(int rankingType, String title) {
		this.buildScreen(rankingType, title);
	}

	private void buildScreen(int rankingType, String title) {
		this.mode = rankingType;
		this.title = title;
		initTitledPanel(StringTable.getString(3801092));
		MusicPlayer.switchTrack(43, 0, true, true);
		MusicPlayer.setChannelParam(0, 1);
		MusicPlayer.rewind();
		entryIds = new int[ServiceConfig.serviceTable.entries.length];
		entryRanks = new int[ServiceConfig.serviceTable.entries.length];
		entryLevels = new int[ServiceConfig.serviceTable.entries.length];

		for (int i = 0; i < ServiceConfig.serviceTable.entries.length; ++i) {
			entryIds[i] = ServiceConfig.serviceTable.entries[i].id;
			entryRanks[i] = ServiceConfig.serviceTable.entries[i].rank;
			entryLevels[i] = ServiceConfig.serviceTable.entries[i].level;
		}

		int margin = screenWidth / 16;
		Point2D topLeft = new Point2D((int) ((float) screenWidth * 0.02F),
				(int) ((float) screenHeight * 0.17F));
		Point2D bottomRight = new Point2D((int) ((float) screenWidth * 0.96F),
				(int) ((float) screenHeight * 0.85F));
		// The height holds two tile rows per column plus two spare rows; for example, 22 entries
		// give 281 * 13 plus five margins.
		int contentHeight = 281 * (2 + ServiceConfig.serviceTable.entries.length / 2) + margin * 5;
		this.rankGrid = new ScrollBar(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, contentHeight,
				false);
		ObjectList sorted = new ObjectList(ServiceConfig.serviceTable.entries.length);

		for (int i = 0; i < ServiceConfig.serviceTable.entries.length; ++i) {
			sorted.add(ServiceConfig.serviceTable.entries[i]);
		}

		CurrencyTracker.levelForExperience(ServiceConfig.serviceTable.currentUser.score);
		// bubble sort; each pass stops at the last swap of the previous one
		int bound = sorted.getSize();
		int lastSwap;
		// The loop ends after a pass with no swap, when lastSwap stays 0.
		do {
			lastSwap = 0;

			for (int i = 1; i < bound; ++i) {
				Message2 previous = (Message2) sorted.get(i - 1);
				Message2 current = (Message2) sorted.get(i);
				boolean swap = false;
				// A locked entry moves ahead of an unlocked one. When both have rank 0 or less
				// they are ordered by ascending level, otherwise by ascending rank, which puts
				// non-positive ranks before positive ones.
				if (current.locked && !previous.locked) {
					swap = true;
				} else if (previous.locked && !current.locked) {
					swap = false;
				} else if (previous.rank <= 0 && current.rank <= 0) {
					if (previous.level != current.level) {
						swap = previous.level > current.level;
					} else {
						swap = false;
					}
				} else {
					swap = previous.rank > current.rank;
				}

				if (swap) {
					sorted.set(i - 1, current);
					sorted.set(i, previous);
					lastSwap = i;
				}
			}

			bound = lastSwap;
		} while (lastSwap > 0);

		for (int i = ServiceConfig.serviceTable.entries.length - 1; i >= 0; --i) {
			// Even indices fill the top row and odd indices the bottom, two per 351-pixel column;
			// for example, index 5 sits at (716, 189).
			int itemX = i / 2 * 351 + 14;
			int itemY = i % 2 * 175 + 14;
			Message2 entry = (Message2) sorted.get(i);
			RewardItem item = new RewardItem(itemX, itemY, rankingType, this.title, entry.id, false);
			this.rankGrid.addChild(item);
		}

		this.addElement(this.rankGrid);
		this.addElement(new SpriteButton(4872, screenWidth + screenWidth / 16, screenHeight / 2, false));
		StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
		closeButton.setActionCodes(1, 999);
		this.addElement(closeButton);
		this.resultCode = -1;
	}

	@Override
	public final int pollResult() {
		int result = super.pollResult();
		MusicPlayer.reseed();
		// The range is bounded by entryItemIds.length, and the index is applied to the unsorted
		// serviceTable.entries.
		if (result >= 1000 && result < entryItemIds.length + 1000) {
			int index = result - 1000;
			int level = ServiceConfig.serviceTable.entries[index].level;
			int rank = ServiceConfig.serviceTable.entries[index].rank;
			// Level is checked before rank; the rank dialog's code 101 leads to the shop in
			// onStep.
			if (level > ServiceConfig.serviceTable.maxLevel) {
				SceneManager.peek().showDialog(
						new Dialog(StringTable.getString(3473408),
								StringTable.getString(1376257), 4678, 100, 4677, 3));
			} else if (rank > ServiceConfig.serviceTable.maxRank) {
				SceneManager.peek().showDialog(
						new Dialog(StringTable.getString(3473408),
								StringTable.getString(3473411), 4678, 101, 4677, 3));
			} else {
				SceneManager.push(new ChoiceScreen(this.mode, this.title, index));
			}
		}

		// Every exit sets resultCode to -2 before popping this scene.
		if (result == 999 || KeyInput.isReleased(4)) {
			this.resultCode = -2;
			SceneManager.pop();
		}

		return result;
	}

	@Override
	protected final void onStep(int step) {
		super.onStep(step);
		switch (step) {
		case 101:
			SceneManager.push(new ShopScreen());
			break;
		default:
			break;
		}
	}
}
