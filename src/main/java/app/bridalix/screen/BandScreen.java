/*
 * Dressing screen for one band slot: shows the board items of one category in a vertical grid
 * beside a live preview of the slot's outfit, and lets the player try on and then buy or link an
 * item. Nearly all state is static, so selectBand, purchaseMember, sortMembers and layoutGrid work
 * on the screen most recently constructed. They must not run before a constructor has set
 * bandDeck, deckView, gridView and positions. The usual flow is: selectBand updates the preview
 * and the pending choice, the OK button (choice 10) checks funds, and purchaseMember then rewrites
 * the level's item links and rebuilds the grid.
 */
package app.bridalix.screen;

import app.collections.ObjectList;
import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.EffectController;
import app.game.view.effect.BridalixGame;
import app.geometry.Point;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.MinigameResult;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ClassButton;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class BandScreen extends Screen {
	private static EffectController bandDeck;
	private static ObjectSprite deckView;
	private static ScrollPanel gridView;
	/**
	 * The outfit currently shown in the preview. selectBand edits it in place or replaces it with
	 * a longer copy.
	 */
	private static MinigameResult[] members;

	/**
	 * When true, every price is treated as zero in onChoice and purchaseMember, and the flag is
	 * sent with the build request.
	 */
	private static boolean isPreview;
	private static int[] positions;
	/**
	 * The board index of the pending choice, or -1 if none is pending. purchaseMember may
	 * overwrite it with the accId of an existing link it reuses.
	 */
	private static int selectedIndex;
	private static int bandIndex;
	private static int slot;

	public static int panelWidth = 110;
	public static int panelHeight = 128;

	/**
	 * The three tables are indexed by bandIndex, so bandIndex must be in 0..11.
	 */
	private static int[] columnCounts = { 1, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
	public static int[] cellWidths = { 128, 128, 128, 128, 128, 128, 128, 256, 200, 256, 256, 200 };
	public static int[] cellHeights = { 128, 128, 128, 128, 196, 196, 128, 128, 200, 128, 200, 200 };
	/**
	 * The tables are static and halved in place, so this guard keeps later screens from halving
	 * them again.
	 */
	private static boolean scaled = false;

	public BandScreen(int slotIndex, int bandIdx) {
		if (!scaled) {
			scaled = true;
			if (ServiceConfig.pendingSync) {
				panelWidth /= 2;
				panelHeight /= 2;
				for (int i = 0; i < cellWidths.length; i++) {
					cellWidths[i] /= 2;
				}
				for (int i = 0; i < cellHeights.length; i++) {
					cellHeights[i] /= 2;
				}
			}
		}
		initWithTitle(StringTable.getString(3145728));
		slot = slotIndex;
		BandScreen.bandIndex = bandIdx;
		selectedIndex = -1;
		isPreview = false;
		// Must run before the grid height is computed, because that height depends on
		// positions.length.
		sortMembers();
		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));

		int unit = contentWidth / 50;
		int columns = columnCounts[bandIndex];
		int cellW = cellWidths[bandIndex];
		// The cell height includes one unit of spacing. The grid height adds half a cell as slack,
		// and it multiplies before dividing. For example, cellH 133, 5 items and 2 columns give 66
		// + 665 / 2 = 398.
		int cellH = cellHeights[bandIndex] + unit;
		int gridH = cellH / 2 + cellH * positions.length / columns;

		gridView = new ScrollPanel(unit, (int) (unit * 3.5F), columns * (unit * 6 + cellW) + unit * 4,
				contentHeight - unit * 4, gridH, true);
		addElement(gridView);
		layoutGrid();

		// The preview starts from the slot's current items. selectBand later edits this array.
		members = EffectController.findItemsOfType(slotIndex);

		Panel panel = new Panel((int) (contentWidth * 0.66F), unit, (int) (contentWidth * 0.33) - unit,
				contentHeight - unit * 2);

		AnimatedActor actor = (bandDeck = new EffectController(new Point(), EffectController.MODE_OFF, members,
				true)).getMainSprite();
		deckView = new ObjectSprite(actor, panel.getWidth() / 3, (int) (panel.getHeight() * 0.85F));

		panel.addChild(deckView);

		addElement(panel);

		// The OK button reports choice 10, and the back button below reports 99.
		TowerSprite okButton = new TowerSprite(false, 4728, (int) (contentWidth * 0.9F), (int) (contentHeight * 0.9F));

		okButton.setColor(1, 10);
		addElement(okButton);

		TowerSprite backButton = new TowerSprite(false, 4662, contentWidth, 0);

		backButton.setColor(1, 99);
		addElement(backButton);
	}

	/**
	 * Puts board item index into the displayed band and records it as the pending choice. An isInstrument
	 * item replaces the last isInstrument member. Otherwise the item replaces the last member whose
	 * type equals bandIndex. If nothing matches, the item is appended.
	 */
	public static void selectBand(int index, boolean preview) {
		MusicPlayer.switchTrack(11, 0, true, true);
		MusicPlayer.stopAll();
		MinigameResult member = BridalixGame.board.accounts[index];
		int foundIndex;

		if (member.isInstrument) {
			// Replace the last member that is also an instrument
			foundIndex = -1;
			// Both loops keep the last match, so when several members fit, the one furthest down
			// the array is replaced.
			for (int i = 0; i < members.length; i++) {
				if (BridalixGame.board.accounts[members[i].uid].isInstrument) {
					foundIndex = i;
				}
			}
		} else {
			// Replace if type matches
			foundIndex = -1;
			for (int i = 0; i < members.length; i++) {
				if (BridalixGame.board.accounts[members[i].uid].type == bandIndex) {
					foundIndex = i;
				}
			}
		}

		if (foundIndex >= 0) {
			members[foundIndex] = member;
		} else {
			MinigameResult[] expanded = new MinigameResult[members.length + 1];

			for (int i = 0; i < members.length; i++) {
				expanded[i] = members[i];
			}

			expanded[members.length] = BridalixGame.board.accounts[index];
			members = expanded;
		}

		// The deck's main sprite can change after new items are applied, so the view's model is
		// reassigned rather than kept.
		bandDeck.applyItems(members);
		bandDeck.advance(0);
		deckView.model = bandDeck.getMainSprite();
		selectedIndex = index;
		isPreview = preview;
	}

	/**
	 * Links the selected item to slot in BridalixGame.level.accounts. Resources are charged only
	 * when a new link has to be created.
	 */
	public static void purchaseMember() {
		MusicPlayer.switchTrack(12, 0, true, true);
		MusicPlayer.stopAll();

		// Prices are read before any link changes, because the reuse loop below may overwrite
		// selectedIndex.
		int crownCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].crownCost;
		int rubyCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].rubyCost;
		int sapphireCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].sapphireCost;

		int difficulty = BridalixGame.board.accounts[selectedIndex].type;
		int wonAmount = BridalixGame.board.accounts[selectedIndex].featureId;
		boolean won = BridalixGame.board.accounts[selectedIndex].isInstrument;
		int i;

		// First frees this slot's current item of the same category: any instrument when the
		// choice is an instrument, otherwise any item of the same type. The links stay in the
		// array with memberId -1 so they can be reused.
		for (i = 0; i < BridalixGame.level.accounts.length; i++) {
			AccountMember link = BridalixGame.level.accounts[i];

			if (won) {
				if (link.memberId == slot && BridalixGame.board.accounts[link.accId].isInstrument) {
					BridalixGame.level.accounts[i].memberId = -1;
				}
			} else {
				if (link.memberId == slot && BridalixGame.board.accounts[link.accId].type == difficulty) {
					BridalixGame.level.accounts[i].memberId = -1;
				}
			}
		}

		boolean found = false;

		// Then relink any free link with the same difficulty and wonAmount, which includes links
		// just cleared above. The first match is taken, so other free copies stay free.
		for (i = 0; i < BridalixGame.level.accounts.length; i++) {
			AccountMember link = BridalixGame.level.accounts[i];

			if (link.memberId < 0 && BridalixGame.board.accounts[link.accId].type == difficulty
					&& BridalixGame.board.accounts[link.accId].featureId == wonAmount) {
				BridalixGame.level.accounts[i].memberId = (short) slot;
				selectedIndex = BridalixGame.level.accounts[i].accId;
				found = true;
				break;
			}
		}

		// Only this path charges, appends a link and pops this screen and the confirm screen, if
		// one was pushed; relinking an existing item is free.
		if (!found) {
			AccountMember[] links = new AccountMember[BridalixGame.level.accounts.length + 1];

			for (i = 0; i < BridalixGame.level.accounts.length; i++) {
				links[i] = BridalixGame.level.accounts[i];
			}

			links[BridalixGame.level.accounts.length] = new AccountMember();
			links[BridalixGame.level.accounts.length].accId = (short) selectedIndex;
			links[BridalixGame.level.accounts.length].memberId = (short) slot;
			BridalixGame.level.accounts = links;
			BridalixGame.spendResources(crownCost, rubyCost, sapphireCost, "Buy bridalix accessory");
			ScreenManager.pop();
			if (crownCost + rubyCost + sapphireCost > 0) {
				ScreenManager.pop();
			}
		}

		// Rebuilds the grid, because the item now linked to the slot is filtered out of positions.
		sortMembers();
		layoutGrid();

		// The server request carries the final selectedIndex, which is the reused accId when an
		// existing link was relinked.
		CurrencyTracker.enqueue(
				ServiceConfig.popstarsService.createBuildAccRequest(ServiceConfig.dataSet.sessionId, slot, selectedIndex, isPreview));
		UnitSelectScreen.requestRefresh();
	}

	private static void layoutGrid() {
		// Lays out one ClassButton per entry of positions, row by row.
		int i;
		gridView.clearChildren();

		int unit = contentWidth / 50;
		int columns = columnCounts[bandIndex];
		int cellW = cellWidths[bandIndex];
		int cellH = cellHeights[bandIndex];
		int stepX = unit * 6 + cellW;
		int stepY = cellH + unit;

		for (i = positions.length - 1; i >= 0; i--) {
			// Row-major placement. For example, with 2 columns, entry 3 lands at column 1, row 1:
			// x = stepX + unit, y = stepY + unit.
			int x = i % columns * stepX + unit;
			int y = i / columns * stepY + unit;

			gridView.addChild(new ClassButton(x, y, positions[i], false));
		}
	}

	/**
	 * Fills positions with the uids of board items whose type equals bandIndex. Items
	 * already linked to slot with the same type and featureId are skipped.
	 */
	private static void sortMembers() {
		ObjectList list = new ObjectList();
		int i;

		for (i = 0; i < BridalixGame.board.accounts.length; i++) {
			if (BridalixGame.board.accounts[i].type == bandIndex) {
				int band = bandIndex;
				int amount = BridalixGame.board.accounts[i].featureId;
				boolean isLoaded = false;
				int j = 0;

				// Stops at the first link that already holds an item of this type and featureId
				// for the slot.
				while (j < BridalixGame.level.accounts.length) {
					AccountMember link = BridalixGame.level.accounts[j];

					if (link.memberId == slot && BridalixGame.board.accounts[link.accId].type == band
							&& BridalixGame.board.accounts[link.accId].featureId == amount) {
						isLoaded = true;
						break;
					}

					j++;
				}

				if (!isLoaded) {
					list.add(BridalixGame.board.accounts[i]);
				}
			}
		}

		// Bubble sort, stable because it swaps only on strict comparisons. New items come
		// first. Items with unlockLevel at or below the bonus level come before those above it. Items
		// above it go by ascending unlockLevel. Ties go by ascending rubyCost if either is
		// positive, otherwise by ascending crownCost.
		int bonus = CurrencyTracker.getBonusLevel(BridalixGame.level.score);
		int count = list.getSize();
		int index = 0;

		// Each pass shrinks the unsorted range to the last swap position; a pass with no swaps
		// ends the sort.
		do {
			index = 0;

			for (i = 1; i < count; i++) {
				MinigameResult prev = (MinigameResult) list.get(i - 1);
				MinigameResult next = (MinigameResult) list.get(i);
				boolean swapped = false;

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
						} else {
							if (prev.crownCost > next.crownCost) {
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
					index = i;
				}
			}

			count = index;
		} while (index > 0);

		// The grid keeps only uids, in sorted order, and layoutGrid builds its buttons from them.
		positions = new int[list.getSize()];

		for (i = 0; i < positions.length; i++) {
			positions[i] = ((MinigameResult) list.get(i)).uid;
		}
	}

	@Override
	public final int handleInput() {
		int choice = super.handleInput();

		if (choice == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
			// Restores the music that was playing before this screen.
			MusicPlayer.playPrevious();
		}

		// Called after the close check as well. Choice 99 falls through the switch and does
		// nothing.
		onChoice(choice);
		return choice;
	}

	@Override
	protected final void onChoice(int choice) {
		switch (choice) {
			case 10:
				// With nothing selected, OK just closes the screen.
				if (selectedIndex >= 0) {
					int crownCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].crownCost;
					int rubyCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].rubyCost;
					int sapphireCost = isPreview ? 0 : BridalixGame.board.accounts[selectedIndex].sapphireCost;

					if (ServiceConfig.dataSet.currentCrowns >= crownCost && ServiceConfig.dataSet.currentRubies >= rubyCost
							&& ServiceConfig.dataSet.currentSapphires >= sapphireCost) {
						// Priced items go through TeamConfirmScreen first. Free ones, which
						// include any preview, are bought at once.
						if (crownCost + rubyCost + sapphireCost > 0) {
							ScreenManager.push(new TeamConfirmScreen(selectedIndex));
						} else {
							purchaseMember();
						}
					} else if (crownCost > ServiceConfig.dataSet.currentCrowns) {
						ScreenManager.peek()
								.showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
					} else if (rubyCost > ServiceConfig.dataSet.currentRubies) {
						ScreenManager.peek().showDialog(
								new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
					} else {
						ScreenManager.peek().showDialog(
								new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
					}
				} else {
					ScreenManager.pop();
				}
				return;
			case 100:
			case 101:
				// Not logged in opens the shop; otherwise the screen is closed.
				if (!ServiceConfig.loggedIn) {
					ScreenManager.push(new ShopScreen());
				} else {
					ScreenManager.pop();
				}
				return;
		}
	}
}
