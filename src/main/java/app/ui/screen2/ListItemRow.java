/*
 * Builds one ranked row from a ReportRecord: an optional rank, truncated user and pet names, a
 * button on other users' rows, and the pet's score and level drawn as counts with icons. The row
 * sizes are shared statics, halved once on first construction if pendingSync is set. When update
 * reports code 1, the row requests an exit with the stored user id and clears the screen stack.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.ReportRecord;
import app.render.TextureManager;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

@SuppressWarnings("unused")
public final class ListItemRow extends Widget {
	private static int rowWidth = 640;
	private static int rowHeight = 96;
	/**
	 * rowPadding is public and may be halved by the first row built, so code outside this class
	 * that reads it sees the final value only after that.
	 */
	public static int rowPadding = 16;
	private static boolean scaled = false;
	private int itemId;
	private static int[] itemNameIds = new int[] { 4644, 4648, 4649, 4650, 4651, 4652, 4653,
			4654, 4655, 4656, 4657 };

	public ListItemRow(int x, int y, ReportRecord record, int rank) {
		super(0, y);
		if (!scaled) {
			scaled = true;
			if (ServiceConfig.pendingSync) {
				rowWidth /= 2;
				rowHeight /= 2;
				rowPadding /= 2;
			}
		}
		setWidth(rowWidth);
		setHeight(rowHeight);
		int level = CurrencyTracker.getLevelForScore(record.petScore);
		Panel panel = new Panel(1, 0, 0, rowWidth, rowHeight);
		// A negative rank, or the current user's own record, gets a second panel of the same size
		// layered over the base one.
		if (rank < 0 || record.userId == ServiceConfig.dataSet.user.userId) {
			panel.addChild(new Panel(1, 0, 0, rowWidth, rowHeight));
		}
		if (rank >= 0) {
			// The rank text starts at one forty-first of the row width and spans a sixth; with a
			// width of 640 that is x = 15, width 106.
			TextButton rankLabel = new TextButton(rowWidth / 41, 0, rowWidth / 6, rowHeight, 0, "" + rank, 3);
			rankLabel.shadow = true;
			panel.addChild(rankLabel);
		}
		String message = TextDraw.truncate(record.userName, rowWidth * 4 / 5, 1);
		TextButton messageBtn = new TextButton(rowWidth / 6, rowHeight / 8, rowWidth * 4 / 5, 17, 0, message, 1);
		messageBtn.shadow = false;
		panel.addChild(messageBtn);
		String text = TextDraw.truncate(record.petName, rowWidth * 4 / 5, 1);
		TextButton textBtn = new TextButton(rowWidth / 6, rowHeight * 4 / 8, rowWidth * 4 / 5, 17, 0, text, 1);
		textBtn.shadow = false;
		panel.addChild(textBtn);
		// A record whose userId equals dataSet.userId gets no button on the right; every other
		// record gets one at 74/80 of the width.
		if (record.userId != ServiceConfig.dataSet.userId) {
			int bottomX = rowWidth * 74 / 80;
			TowerSprite bottomBtn = new TowerSprite(false, 4668, -1, 4668, -1, bottomX, rowHeight / 2);
			bottomBtn.setColor(1, 1);
			panel.addChild(bottomBtn);
		}
		itemId = record.userId;
		// record.petId indexes dataSet.pets, and that entry's petType must be below 11 to fit
		// itemNameIds.
		int typeIndex = ServiceConfig.dataSet.pets[record.petId].petType;
		int variantIndex = ServiceConfig.dataSet.pets[record.petId].petRace;
		// The image id is the type's base id plus the race as an offset. For example, type 2 with
		// race 3 gives 4649 + 3 = 4652.
		int imageId = itemNameIds[typeIndex] + variantIndex;
		int iconId = 4707;
		int imgHeight = TextureManager.getHeight(imageId);
		TextDraw.addRightAlignedCount(panel, rowWidth * 44 / 80, rowPadding + 17, iconId, record.petScore);
		// The level count is shifted up by a quarter of its image's height; for example, a
		// 40-pixel image moves it up 10 pixels.
		TextDraw.addRightAlignedCount(panel, rowWidth * 33 / 80, rowPadding + 17 - imgHeight / 4, imageId,
				level);
		addChild(panel);
	}

	@Override
	public final int update() {
		int result = super.update();
		switch (result) {
		case 1:
			EventLog.requestExit(itemId);
			// Code 1 leaves to visit this user, then empties the whole screen stack, not just this screen.
			while (!ScreenManager.isEmpty()) {
				ScreenManager.pop();
			}
			break;
		}
		return result;
	}
}
