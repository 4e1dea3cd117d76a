/*
 * Shows a mail message one page at a time, with the page's subject as the title. Each page's text
 * and optional picture sit inside a scrollable list. `buildPanel` creates a fresh list for the
 * current `index`. `pollResult` advances the index on code 101, wrapping to the first page, then
 * swaps the old list for a new one. The page counter and next button appear only when there is
 * more than one page.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.SaveData;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.MailMessage;

public final class PagedTextScreen extends Screen2 {
	
	/**
	 * Expects `subject` and `imageIds` to have at least as many entries as `content`, since all
	 * three are indexed by the same page number.
	 */
	public PagedTextScreen(MailMessage texts) {
		this.labels = texts.subject;
		this.texts = texts.content;
		this.indices = texts.imageIds;
		this.index = 0;
		// The sprite player must exist before `buildPanel`, which sets its frame for the page
		// picture.
		this.fontSource = new SpritePlayer(frameIds);
		this.initTitledPanel(this.labels[index]);
		SpriteButton closeButton = new SpriteButton(4872, screenWidth + screenWidth / 16, screenHeight / 2, false);
		this.addElement(closeButton);
		int padding = (screenWidth / 14);
		int top = screenHeight;
		if (this.texts.length == 1) {
			top = (screenHeight);
		}
		int width4 = screenWidth - (3 *padding);
		buildPanel();
		this.addElement(textList);
		nextButton = new StateButton(false, 4661, 4658, 4658, 4658, screenWidth * 7 / 8, screenHeight * 7 / 8);
		nextButton.setPressedColor(1, 101);
		// The label is always created because `pollResult` rewrites its text, even when it is not
		// shown.
		pageLabel = new TextButton(padding, screenHeight * 7 / 8, width4, screenHeight / 8, 0, "", 1);
		pageLabel.label = "" + (index+1) + "/" + texts.content.length;
		if (this.texts.length > 1) {
			this.addElement(pageLabel);
			this.addElement(nextButton);
		}
		StateButton closeButton2 = new StateButton(false, 4662, screenWidth, 0);
		closeButton2.setPressedColor(1, 99);
		this.addElement(closeButton2);
	}
	
	/**
	 * Builds a new list and stores it in `textList` without attaching it; callers add it, and on
	 * page change remove the previous one first.
	 */
	private void buildPanel() {
		int top = screenHeight / 4;
		// A single-page message gets a larger list, since `top` shrinks from 1/4 to 1/12 of the
		// screen height.
		if (this.texts.length == 1) {
			top = screenHeight / 12;
		}
		int padding = (screenWidth / 14);
		// Example at 640 wide: padding = 45, and 2.5 × 45 = 112.5 truncates to 112, giving a width
		// of 528.
		int width4 = screenWidth - (int) (2.5f * padding);
		String text = this.texts[index];
		int[] lines = FontTable.wrapLines(width4, text, 1);
		// The text area is at least the screen height minus two paddings, or 35 pixels per wrapped
		// line if that is taller, so long pages scroll.
		int height4 = Math.max(screenHeight - padding - padding, 35 * lines.length);
		// The image id is clamped to 0..6, the valid `frameIds` indices. Id 0 means no picture, so
		// no marker is added and the text starts at y = 0.
		int imageId = Math.max(0, Math.min(frameIds.length - 1, this.indices[index]));
		fontSource.setFrame(imageId);
		fontSource.setFromPacked(1018);
		fontSource.update();
		int imageHeight = (imageId > 0) ? (screenHeight / 2) : 0;
		int list_y = screenHeight - top - (padding / 2);
		textList = new ScrollBar(padding, padding, width4, list_y, height4 + imageHeight, true);
		if (imageId > 0) {
			TargetMarker image = new TargetMarker(fontSource, width4 / 2, screenHeight / 4, false);
			textList.addChild(image);
		}
		// The text sits below the picture area, at y = `imageHeight`.
		this.textPanel = new TextButton(0, imageHeight, width4, height4, 0, this.texts[index], 1);
		this.textPanel.shadow = true;
		this.textPanel.centered = false;
		this.textList.addChild(textPanel);
	}
	
	private String[] labels;
	private String[] texts;
	private int index;
	private StateButton nextButton;
	private TextButton pageLabel;
	private ScrollBar textList;
	private TextButton textPanel;
	private SpritePlayer fontSource;
	public static short[] frameIds = new short[] {
			12904, 12981, 12982, 12983, 12984, 12986, 12985
	};

	@Override
	public final int pollResult() {
		int result = super.pollResult();
		// Code 101 moves to the next page, wrapping round: with 3 pages, index 2 becomes 0 and the
		// label reads "1/3".
		if (result == 101) {
			++index;
			if (index >= texts.length) {
				index = 0;
			}
			setTitle(labels[index]);
			pageLabel.label = "" + (index+1) + "/" + texts.length;
			// The old list is removed before `buildPanel` replaces the `textList` reference,
			// otherwise it would stay on screen.
			this.removeElement(textList);
			this.buildPanel();
			this.addElement(textList);
		}
		if (result == 99 || KeyInput.isReleased(4)) {
			SceneManager.pop();
		}
		return result;
	}
	
	private int[] indices;

	@Override
	public final void dispose() {
		SaveData.writeSettings();
	}

}
