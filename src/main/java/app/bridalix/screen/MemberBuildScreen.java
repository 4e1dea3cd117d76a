/*
 * Offers to build one band member from its board template. It shows the template's default outfit
 * in a preview, lists its prices, and on confirm activates the member and charges for it. The
 * constructor assembles the preview from the template's default part items. onChoice handles the
 * confirm button (choice 10) and the shop or close choices raised by the shortfall dialogs.
 */
package app.bridalix.screen;

import app.collections.ObjectList;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.EffectController;
import app.game.view.effect.BridalixGame;
import app.geometry.Point;
import app.ellatec.soap.AvatarTemplate;
import app.ellatec.soap.MinigameResult;
import app.input.KeyInput;
import app.ui.draw.TextDraw;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class MemberBuildScreen extends Screen {
	public static int panelWidth = 110;
	private static int spritePanelWidth = 150;
	private static int spritePanelHeight = 320;
	/**
	 * The sprite panel size is halved once, on the first construction when pendingSync is set. The
	 * fields are static, so this guard stops repeated halving.
	 */
	private static boolean initialized = false;
	/**
	 * Index into BridalixGame.board.members and used for every price lookup.
	 */
	protected int memberIndex;

	public MemberBuildScreen(int memberIndex) {
		if (!initialized) {
			initialized = true;
			if (ServiceConfig.pendingSync) {
				spritePanelWidth /= 2;
				spritePanelHeight /= 2;
			}
		}
		MusicPlayer.switchTrack(10, 0, true, true);
		MusicPlayer.stopAll();
		this.memberIndex = memberIndex;
		initWithTitle(StringTable.getString(4521985));

		Panel panel = new Panel(1, (contentWidth - spritePanelWidth) / 2, (int) (contentHeight * 0.13F), spritePanelWidth,
				spritePanelHeight);
		// The preview shows only the parts collectMembers finds, built with
		// EffectController.MODE_OFF as in BandScreen.
		EffectController effects = new EffectController(new Point(), EffectController.MODE_OFF, collectMembers(), true);
		panel.addChild(new ObjectSprite(effects.getMainSprite(), spritePanelWidth / 2, (int) (spritePanelHeight * 0.95F)));
		addElement(panel);

		// The three locals hold the template's crownCost, rubyCost and sapphireCost in that order.
		// onChoice reads them the same way and compares them with crowns, rubies and sapphires.
		int rubyCost = BridalixGame.board.members[memberIndex].crownCost;
		int sapphireCost = BridalixGame.board.members[memberIndex].rubyCost;
		int experienceCost = BridalixGame.board.members[memberIndex].sapphireCost;

		// Only positive prices get a label; a zero price draws nothing.
		if (rubyCost > 0) {
			TextDraw.addTextToLayout(layout, (contentWidth + spritePanelWidth) / 2, (int) (contentHeight * 0.15F),
					4603, "" + rubyCost);
		}

		if (sapphireCost > 0) {
			TextDraw.addTextToLayout(layout, (contentWidth + spritePanelWidth) / 2, (int) (contentHeight * 0.15F),
					4602, "" + sapphireCost);
		}

		if (experienceCost > 0) {
			TextDraw.addTextToLayout(layout, (contentWidth + spritePanelWidth) / 2, (int) (contentHeight * 0.15F),
					4601, "" + experienceCost);
		}

		addElement(new Icon(4857, contentWidth + contentWidth / 16, contentHeight / 2, false));
		int halfWidth = contentWidth / 2;
		TowerSprite leftButton = new TowerSprite(false, 4677, halfWidth - 60, contentHeight * 7 / 8);
		TowerSprite rightButton = new TowerSprite(false, 4678, halfWidth + 60, contentHeight * 7 / 8);

		leftButton.setColor(1, 99);
		// The right button reports choice 10, which is the build action in onChoice. The left
		// button reports 99 and closes the screen.
		rightButton.setStateColor(1, 10, 1320);
		addElement(rightButton);
		addElement(leftButton);

		TowerSprite backButton = new TowerSprite(false, 4662, contentWidth, 0);

		backButton.setColor(1, 99);
		addElement(backButton);
	}

	/**
	 * Resolves the template's default part indices to board items in a fixed order: head, shirt,
	 * pants, instrument, hair, accessory. Negative indices mean no part and are skipped, so the
	 * result can be empty.
	 */
	private MinigameResult[] collectMembers() {
		ObjectList list = new ObjectList();
		AvatarTemplate template = BridalixGame.board.members[memberIndex];

		if (template.defaultHead >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultHead]);
		}

		if (template.defaultShirt >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultShirt]);
		}

		if (template.defaultPants >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultPants]);
		}

		if (template.defaultInstrument >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultInstrument]);
		}

		if (template.defaultHair >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultHair]);
		}

		if (template.defaultAcc >= 0) {
			list.add(BridalixGame.board.accounts[template.defaultAcc]);
		}

		MinigameResult[] items = new MinigameResult[list.getSize()];
		int i = 0;

		while (i < list.getSize()) {
			items[i] = (MinigameResult) list.get(i);
			i++;
		}

		return items;
	}

	@Override
	public final int handleInput() {
		int choice = super.handleInput();

		if (choice == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}

		// Runs after the close check too. Choice 99 has no case in the switch, so nothing more
		// happens.
		onChoice(choice);
		return choice;
	}

	@Override
	protected final void onChoice(int choice) {
		switch (choice) {
			case 10:
				int rubyCost = BridalixGame.board.members[memberIndex].crownCost;
				int sapphireCost = BridalixGame.board.members[memberIndex].rubyCost;
				int experienceCost = BridalixGame.board.members[memberIndex].sapphireCost;

				if (ServiceConfig.dataSet.currentCrowns >= rubyCost && ServiceConfig.dataSet.currentRubies >= sapphireCost
						&& ServiceConfig.dataSet.currentSapphires >= experienceCost) {
					// Activates the member before charging. Then the loop pops every screen on the
					// stack, not just this one.
					BridalixGame.activateCell(memberIndex);
					BridalixGame.spendResources(rubyCost, sapphireCost, experienceCost, "Build new bridalix band member");

					while (!ScreenManager.isEmpty()) {
						ScreenManager.pop();
					}
				} else if (ServiceConfig.dataSet.currentCrowns < rubyCost) {
					ScreenManager.peek().showDialog(
							new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
				} else if (ServiceConfig.dataSet.currentRubies < sapphireCost) {
					ScreenManager.peek().showDialog(
							new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
				} else {
					ScreenManager.peek().showDialog(
							new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
				}
				return;
			case 100:
			case 101:
				// Not logged in leads to the shop; otherwise the screen is closed.
				if (!ServiceConfig.loggedIn) {
					ScreenManager.push(new ShopScreen());
				} else {
					ScreenManager.pop();
				}
				return;
		}
	}
}
