/*
 * Shows two tabs of pet records, owned (type 0, code 12) and rented (type 1, code 13), each
 * fetched by its own QueuedObjectArrayTask of up to 25 entries. handleInput polls both loaders on
 * every call and restarts any that finished without being ready. A non-empty result is cached in
 * ownedResult or rentedResult and drawn only if its tab is still selected. While no list is shown,
 * a placeholder image and hint appear; an empty result for the selected tab removes them and shows
 * loadingLabel instead. Closing restores the previous music track.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.currency.tracking.MusicPlayer;
import app.ellatec.soap.ReportRecord;
import app.input.KeyInput;
import app.tasks.QueuedObjectArrayTask;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.sprite.AnimatedActor;
import app.util.StringTable;

@SuppressWarnings("unused")
public final class PetListScreen extends Screen {
	private TextButton hintLabel;
	private ObjectSprite placeholderImage;
	ScrollPanel petList;
	private static TextButton loadingLabel;
	private static boolean listEmpty;
	QueuedObjectArrayTask ownedResult;
	QueuedObjectArrayTask rentedResult;
	QueuedObjectArrayTask ownedLoader;
	QueuedObjectArrayTask rentedLoader;
	private int selectedType;
	private static ReportRecord[] currentPets;

	public PetListScreen() {
		initWithTitle(StringTable.getString(1048576));
		MusicPlayer.switchTrack(22, 0, true, true);
		MusicPlayer.stopAll();
		addElement(new Icon(4869, contentWidth + contentWidth / 16, contentHeight / 2, false));
		TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
		closeBtn.setColor(1, 99);
		addElement(closeBtn);
		TowerSprite ownedBtn = new TowerSprite(false, 466, -1, 4665, -1, contentWidth * 3 / 32, contentHeight * 2 / 10);
		ownedBtn.setColor(1, 12);
		addElement(ownedBtn);
		TowerSprite rentedBtn = new TowerSprite(false, 466, -1, 4667, -1, contentWidth * 7 / 32, contentHeight * 2 / 10);
		rentedBtn.setColor(1, 13);
		addElement(rentedBtn);
		listEmpty = false;
		loadingLabel = new TextButton(0, contentHeight / 2, contentWidth, 36, 0, StringTable.getString(1048577), 1);
		loadingLabel.setVisible(listEmpty);
		addElement(loadingLabel);
		loadPets(0, true);
		showPlaceholder();
	}

	/**
	 * Switches tabs by dropping the shown list and restoring the placeholder. It then shows the
	 * cached result, leaves an in-flight loader running, or starts a new request. When force is
	 * set, all loaders and cached results are discarded first, so the chosen tab fetches again.
	 */
	private void loadPets(int type, boolean force) {
		selectedType = type;
		if (petList != null) {
			layout.removeChild(petList);
			petList = null;
		}
		showPlaceholder();
		listEmpty = false;
		if (force) {
			ownedLoader = null;
			rentedLoader = null;
			ownedResult = null;
			rentedResult = null;
		}
		if (type == 0) {
			if (ownedLoader != null || ownedResult != null) {
				if (ownedResult != null) {
					showPets((ReportRecord[]) ownedResult.value);
				}
			} else {
				ownedLoader = ServiceConfig.petService.createPetListRequest(ServiceConfig.dataSet.sessionId, type, 25);
				ownedLoader.start();
			}
		}
		if (type == 1) {
			if (rentedLoader != null || rentedResult != null) {
				if (rentedResult != null) {
					showPets((ReportRecord[]) rentedResult.value);
				}
			} else {
				rentedLoader = ServiceConfig.petService.createPetListRequest(ServiceConfig.dataSet.sessionId, type, 25);
				rentedLoader.start();
			}
		}
	}

	private void showPets(ReportRecord[] list) {
		// A null or empty list changes nothing, so the placeholder stays up.
		if (list == null || list.length == 0) {
			return;
		}
		if (petList != null) {
			layout.removeChild(petList);
			petList = null;
		}
		clearPlaceholder();
		currentPets = list;
		// Both the scroll height and each row's y use ScoreRow.getRowHeight(); for example, ten
		// records give ten row heights of content, with rows at 0, h, 2h and so on. Ranks start at
		// 1.
		petList = new ScrollPanel(contentWidth / 50, contentHeight * 6 / 20, ScoreRow.getPanelWidth(),
				contentHeight - (int) (contentHeight * 6.5F / 20.0F), list.length * ScoreRow.getRowHeight(), true);
		addElement(petList);
		for (int i = 0; i < list.length; i++) {
			ListItemRow row = new ListItemRow(0, ScoreRow.getRowHeight() * i, list[i], i + 1);
			petList.addChild(row);
		}
	}

	private void showPlaceholder() {
		clearPlaceholder();
		int cx = contentWidth / 2;
		int cy = contentHeight / 2;
		AnimatedActor actor = new AnimatedActor((short) 14572);
		placeholderImage = new ObjectSprite(actor, cx, cy - 36, false);
		addElement(placeholderImage);
		hintLabel = new TextButton(contentWidth / 8, cy, contentWidth - contentWidth / 4, 144, 0,
				StringTable.getString(3670031), 0);
		hintLabel.shadow = true;
		hintLabel.multiline = false;
		addElement(hintLabel);
	}

	private void clearPlaceholder() {
		// Only nulls the fields when nothing is shown, so it can run any number of times.
		if (placeholderImage != null) {
			removeElement(placeholderImage);
		}
		if (hintLabel != null) {
			removeElement(hintLabel);
		}
		placeholderImage = null;
		hintLabel = null;
	}

	@Override
	public final void close() {
		MusicPlayer.playPrevious();
	}

	@Override
	public final int handleInput() {
		int result = super.handleInput();
		// A finished loader that is not ready is started again, so it is polled until a ready
		// result arrives.
		if (ownedLoader != null && ownedLoader.isFinished()) {
			if (ownedLoader.isReady()) {
				ReportRecord[] data = (ReportRecord[]) ownedLoader.value;
				if (data != null && data.length > 0) {
					if (selectedType == 0) {
						showPets(data);
					}
					ownedResult = ownedLoader;
				} else if (selectedType == 0) {
					if (petList != null) {
						layout.removeChild(petList);
						petList = null;
					}
					listEmpty = true;
					clearPlaceholder();
				}
				ownedLoader = null;
			} else {
				ownedLoader.start();
			}
		}
		// A finished list is shown only while its own tab is the selected one.
		if (rentedLoader != null && rentedLoader.isFinished()) {
			if (rentedLoader.isReady()) {
				ReportRecord[] data = (ReportRecord[]) rentedLoader.value;
				if (data != null && data.length > 0) {
					if (selectedType == 1) {
						showPets(data);
					}
					rentedResult = rentedLoader;
					rentedLoader = null;
				} else if (selectedType == 1) {
					if (petList != null) {
						layout.removeChild(petList);
						petList = null;
					}
					listEmpty = true;
					clearPlaceholder();
				}
				rentedLoader = null;
			} else {
				rentedLoader.start();
			}
		}
		switch (result) {
		case 99:
			ScreenManager.pop();
			break;
		case 12:
			loadPets(0, false);
			break;
		case 13:
			loadPets(1, false);
			break;
		}
		// Key 4 also closes the screen, unless code 99 already popped it in this call.
		if (result != 99 && KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}
		// loadPets resets listEmpty, so the label hides as soon as a tab is chosen again.
		loadingLabel.setVisible(listEmpty);
		return result;
	}
}
