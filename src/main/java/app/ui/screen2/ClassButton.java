package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.game.view.effect.BridalixGame;
import app.ellatec.soap.AccountMember;
import app.ellatec.soap.MinigameResult;
import app.bridalix.screen.BandScreen;
import app.render.TextureManager;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.SimpleButton;
import app.ui.widget.Widget;

public final class ClassButton extends Widget {
	private static int cellWidth;
	private static int cellHeight;
	private static boolean wasChecked;
	private static boolean locked = false;
	/**
	 * Indexed [type][featureId]: row 0 is empty, so type must be 1 to 11 and featureId
	 * 0 to 24.
	 */
	private static int[][] spriteIds = { new int[0], { 7560, 7561, 7562, 7563, 7564, 7565, 7566, 7567, 7568, 7573, 7577, 7578, 7579, 7574, 7575, 7569, 7580, 7570, 7581, 7582, 7583, 7571, 7572, 7584, 7576 }, { 7585, 7588, 7589, 7590, 7591, 7600, 7601, 7602, 7603, 7624, 7645, 7646, 7647, 7611, 7612, 7613, 7614, 7627, 7654, 7655, 7656, 7630, 7631, 7639, 7640 }, { 7664, 7660, 7661, 7662, 7663, 7665, 7666, 7672, 7673, 7667, 7674, 7675, 7676, 7668, 7677, 7678, 7679, 7669, 7680, 7681, 7682, 7670, 7683, 7684, 7671 }, { 7687, 7694, 7695, 7696, 7697, 7722, 7723, 7724, 7725, 7705, 7706, 7707, 7704, 7716, 7717, 7749, 7750, 7746, 7755, 7756, 7757, 7734, 7735, 7736, 7737 }, { 7764, 7765, 7780, 7781, 7782, 7777, 7774, 7775, 7776, 7771, 7772, 7773, 7770, 7778, 7779, 7784, 7785, 7783, 7786, 7787, 7788, 7766, 7768, 7769, 7767 }, { 7789, 7790, 7791, 7792, 7793, 7795, 7801, 7802, 7803, 7794, 7804, 7805, 7806, 7796, 7797, 7807, 7808, 7798, 7809, 7810, 7811, 7799, 7812, 7813, 7800 }, { 7435, 7436, 7442, 7443, 7444, 7437, 7445, 7446, 7447, 7438, 7448, 7449, 7450, 7439, 7451, 7452, 7453, 7440, 7454, 7455, 7456, 7441, 7457, 7458, 7459 }, { 7460, 7462, 7467, 7468, 7469, 7463, 7470, 7471, 7472, 7464, 7473, 7474, 7475, 7461, 7476, 7477, 7478, 7465, 7479, 7480, 7481, 7466, 7482, 7483, 7484 }, { 7485, 7486, 7502, 7503, 7504, 7487, 7505, 7506, 7507, 7488, 7508, 7509, 7492, 7489, 7493, 7494, 7495, 7490, 7496, 7497, 7498, 7491, 7499, 7500, 7501 }, { 7510, 7511, 7517, 7518, 7519, 7512, 7520, 7521, 7522, 7513, 7523, 7524, 7525, 7514, 7526, 7527, 7528, 7515, 7529, 7530, 7531, 7516, 7532, 7533, 7534 }, { 7535, 7536, 7542, 7543, 7544, 7537, 7545, 7546, 7547, 7538, 7548, 7549, 7550, 7539, 7551, 7552, 7553, 7540, 7554, 7555, 7556, 7541, 7557, 7558, 7559 } };
	/**
	 * The index of the unlock that this button shows.
	 */
	private int classIndex;
	/**
	 * Set to true if a member without an id already uses this unlock's group.
	 */
	private boolean hasPair;
	private boolean showOverlay;
	/**
	 * Set to true if the unlock's unlockLevel is above the current bonus level.
	 */
	private boolean highlighted;

	private int groupX;
	private int groupY;

	/**
	 * Instantiate a new ClassButton instance for the specified unlock.
	 * 
	 * @param x
	 *            Passed on to the Widget constructor.
	 * @param y
	 *            Passed on to the Widget constructor.
	 * @param option
	 *            The index of the unlock to show.
	 * @param charge
	 *            Set to true to leave out the clickable button.
	 */
	public ClassButton(final int x, final int y, final int option, final boolean charge) {
		super(x, y);

		MinigameResult unlock = BridalixGame.board.accounts[option];

		int difficulty = unlock.type;
		// These sizes are static and overwritten by every new button, so all buttons share the
		// latest unlock's sizes.
		cellWidth = BandScreen.cellWidths[difficulty];
		cellHeight = BandScreen.cellHeights[difficulty];

		showOverlay = charge;
		// The widget is larger than its cell: a 64 x 48 cell gives 96 x 60.
		setWidth((int) (cellWidth * 1.5f));
		setHeight((int) (cellHeight * 1.25f));
		classIndex = option;

		ClassButton.wasChecked = false;

		groupX = BridalixGame.board.accounts[classIndex].type;
		groupY = BridalixGame.board.accounts[classIndex].featureId;

		// Look for a member without an id whose unlock is in the same group
		int count = 0;
		AccountMember member;
		MinigameResult otherUnlock;
		// Counts members without an id whose unlock has the same type and featureId,
		// including a member holding this very unlock; one match sets hasPair.
		for (int i = 0; i < BridalixGame.level.accounts.length; i++) {
			member = BridalixGame.level.accounts[i];
			if (member.memberId < 0) {
				otherUnlock = BridalixGame.board.accounts[member.accId];
				if (otherUnlock.type == groupX && otherUnlock.featureId == groupY) {
					count++;
				}
			}
		}

		hasPair = count >= 1;

		// See if this button needs to be highlighted.
		highlighted = unlock.unlockLevel > CurrencyTracker.getBonusLevel(BridalixGame.level.score);

		Panel panel = new Panel(1, 0, 0, cellWidth, cellHeight);
		SimpleButton button = new SimpleButton(0, 0, cellWidth, cellHeight);
		button.setColor(1, 256);
		// With charge set, no SimpleButton is added; only the icon, badges and overlays are drawn.
		if (!charge) {
			panel.addChild(button);
		}

		// Get the icon for the selected class.
		int id = spriteIds[groupX][groupY];
		// Centres the texture in the cell, then applies its offset: cell 64, texture 40, offset 0
		// gives 12.
		int iconX = cellWidth / 2 + TextureManager.getOffsetX(id) - TextureManager.getWidth(id) / 2;
		int iconY = cellHeight / 2 + TextureManager.getOffsetY(id) - TextureManager.getHeight(id) / 2;
		Icon placeholderIcon = new Icon(id, iconX, iconY, false);
		panel.addChild(placeholderIcon);

		if (unlock.isNew) {
			// Anchored at the cell's bottom-right corner.
			ObjectSprite actor = new ObjectSprite(new AnimatedActor((short) 14568), cellWidth, cellHeight, false);
			panel.addChild(actor);
		}

		if (highlighted) {
			// Add an overlay panel.
			panel.addChild(new Panel(1, 0, 0, cellWidth, cellHeight));

			// The unlock level badge sits 28 pixels in from the right and bottom edges.
			int space = cellWidth - 28;
			int topMargin = cellHeight - 28;

			TextDraw.addIconValue(panel, space, topMargin, 4642, unlock.unlockLevel);
		}

		boolean hasItem = false;
		for (int i = 0; i < BridalixGame.level.accounts.length; i++) {
			// Set when a member without an id holds this exact unlock.
			if (BridalixGame.level.accounts[i].accId == classIndex && BridalixGame.level.accounts[i].memberId < 0) {
				hasItem = true;
			}
		}

		int crownCost = BridalixGame.board.accounts[classIndex].crownCost;
		int rubyCost = BridalixGame.board.accounts[classIndex].rubyCost;
		int sapphireCost = BridalixGame.board.accounts[classIndex].sapphireCost;

		int margin = 6;
		int textInset = cellWidth - margin;

		// Only draw reward icons if the group has no such member
		if (!hasPair) {
			int textY = 0;
			// Draw any crownCost to award for unlocking this class.
			if (crownCost > 0 && !hasItem) {
				// The reward badges are stacked downwards from x = cellWidth - 6 and y = 0.
				TextDraw.addIconValue(panel, textInset, textY, 4603, crownCost);
				textY += TextureManager.getHeight(4603);
			}

			if (rubyCost > 0 && !hasItem) {
				TextDraw.addIconValue(panel, textInset, textY, 4602, rubyCost);
				textY += TextureManager.getHeight(4602);
			}

			// Draw any sapphireCost to award for unlocking this class.
			if (sapphireCost > 0 && !hasItem) {
				TextDraw.addIconValue(panel, textInset, textY, 4601, sapphireCost);
			}
		}

		addChild(panel);
	}

	/**
	 * See base class method for a complete description of what this method is
	 * used for.
	 */
	@Override
	public final int update() {
		int command = super.update();
		switch (command) {
		case 256:
			// Select the band represented by this button.
			if (!highlighted) {
				// Highlighted buttons ignore the press; others select with hasPair passed along.
				BandScreen.selectBand(classIndex, hasPair);
			}
		break;
		}

		return command;
	}
}
