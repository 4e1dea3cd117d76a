/*
 * Lists every concert item of one scene type except the one currently in use, ordered so the most
 * relevant come first, in a horizontally scrolling two-row grid. The constructor reads the
 * placement from the effect sprite into static fields, then filters, sorts and lays out the items.
 * recordChoice uses those static fields, so it relies on a screen having been built first. The
 * only exit is the close button (choice 99) or releasing key 4, and both pop the screen.
 */
package app.bridalix.screen;

import app.battle.stage.LevelScene;
import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.game.view.effect.EffectSprite;
import app.game.view.effect.BridalixGame;
import app.ellatec.soap.ConcertData;
import app.ellatec.soap.CostInfo;
import app.input.KeyInput;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class BandResultScreen extends Screen {
	ScrollPanel memberGrid;
	/**
	 * Static fields are shared by every instance and by recordChoice; each construction overwrites
	 * them.
	 */
	private static int bandIndex;
	private static int setupId;
	private static int sceneId;
	private static int currentBand;
	protected ObjectList members;

	public BandResultScreen(EffectSprite effectSprite) {
		MusicPlayer.switchTrack(5, 0, true, true);
		MusicPlayer.stopAll();
		CostInfo cost = effectSprite.getPlacement();
		bandIndex = effectSprite.getDelay();
		setupId = cost.slotId;
		sceneId = cost.itemType;
		currentBand = effectSprite.getVariant();
		initWithTitle(StringTable.getString(2490368));
		ObjectList list = new ObjectList();
		ConcertData[] concerts = BridalixGame.board.items;
		int i;

		// Keeps items whose type matches the scene type and skips the one whose featureId equals
		// the current variant.
		for (i = 0; i < concerts.length; i++) {
			if (concerts[i].type == sceneId && concerts[i].featureId != currentBand) {
				list.add(concerts[i]);
			}
		}

		int bonus = CurrencyTracker.getBonusLevel(BridalixGame.level.score);
		int count = list.getSize();
		int lastSwap = 0;

		// Bubble sort that swaps only on strict comparisons, so equal items keep board order.
		// After a pass, everything from the last swap onward is in place, so count shrinks to
		// lastSwap and the loop ends after a pass with no swaps.
		do {
			lastSwap = 0;

			for (i = 1; i < count; i++) {
				ConcertData prev = (ConcertData) list.get(i - 1);
				ConcertData next = (ConcertData) list.get(i);
				boolean swapped = false;

				// New items come first. Within the same newness, items at or below the bonus level
				// come before those above it. For example, with bonus 3, prev at level 5 and next
				// at level 2 swap. Two items above the bonus with different levels go by ascending
				// level. Otherwise they go by rubyCost if either is positive, then crownCost, then
				// buildTime.
				if (next.isNew && !prev.isNew) {
					swapped = true;
				} else if (!prev.isNew || next.isNew) {
					if (prev.unlockLevel > bonus && next.unlockLevel <= bonus) {
						swapped = true;
					} else if (prev.unlockLevel > bonus || next.unlockLevel <= bonus) {
						if (prev.unlockLevel > bonus && next.unlockLevel > bonus && prev.unlockLevel != next.unlockLevel) {
							swapped = prev.unlockLevel > next.unlockLevel;
						} else if (prev.rubyCost > 0 || next.rubyCost > 0) {
							swapped = prev.rubyCost > next.rubyCost;
						} else if (prev.crownCost != next.crownCost) {
							swapped = prev.crownCost > next.crownCost;
						} else {
							if (prev.buildTime > next.buildTime) {
								swapped = true;
							} else {
								swapped = false;
							}
						}
					} else {
						swapped = false;
					}
				} else {
					swapped = false;
				}

				if (swapped) {
					list.set(i - 1, next);
					list.set(i, prev);
					lastSwap = i;
				}
			}

			count = lastSwap;
		} while (lastSwap > 0);

		members = list;
		i = list.getSize();

		// Two rows, so the column count rounds up: 5 items give 2 + 1 = 3 columns.
		int columnCount = i / 2 + (i & 1);
		// The grid starts 24 below the top and leaves 4 at the bottom. The leftover height after
		// two scene rows is split into three equal gaps: above, between and below the rows.
		int gridHeight = contentHeight - 24 - 4;
		int gap = (gridHeight - LevelScene.getSceneHeight() * 2) / 3;
		int pad = LevelScene.getSceneWidth() / 6;
		int sceneWidth = LevelScene.getSceneWidth();

		memberGrid = new ScrollPanel(4, 24, contentWidth - 8, gridHeight, (columnCount + 1) * (sceneWidth + pad), false);

		// Item i goes to column i / 2 and row i & 1, so columns fill top then bottom. For example,
		// item 3 goes to column 1, bottom row.
		for (i = i - 1; i >= 0; i--) {
			ConcertData item = (ConcertData) list.get(i);
			LevelScene scene = new LevelScene(i / 2 * (sceneWidth + pad) + pad,
					(i & 1) * (LevelScene.getSceneHeight() + gap) + gap, item, false);

			memberGrid.addChild(scene);
		}

		// One snap point per column start, except the last column. There is always at least one
		// point, so a single column still snaps to 0.
		float[] offsets = new float[Math.max(1, columnCount - 1)];
		for (i = 0; i < offsets.length; i++) {
			offsets[i] = (sceneWidth + pad) * i;
		}

		memberGrid.setSnapPoints(offsets);
		addElement(memberGrid);
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		TowerSprite okButton = new TowerSprite(false, 4662, contentWidth, 0);

		okButton.setColor(1, 99);
		addElement(okButton);
	}

	/**
	 * Forwards a slot choice together with the setup and scene ids stored by the most recent
	 * constructor.
	 */
	public static void recordChoice(int slotIndex, int itemIndex, int state) {
		BridalixGame.updateItemSlot(setupId, sceneId, slotIndex, itemIndex, state);
	}

	@Override
	public final int handleInput() {
		int choice = super.handleInput();

		if (choice == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}

		return choice;
	}

	@Override
	protected final void onChoice(int choice) {
	}
}
