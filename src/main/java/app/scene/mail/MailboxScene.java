/*
 * Shows a scrollable list of users who can be sent a postcard. The list is built from two friend
 * decks, chosen by mode 0 or 1, and one request list, all fetched asynchronously. reload starts
 * any fetch that is neither pending nor loaded. pollResult moves finished fetches into the shared
 * service table's friendList and requestList, and rebuilds the list when needsRefresh is set.
 * onStep reacts to dialog codes and sends the postcard on 104, which sets closing so that the next
 * pollResult pops every scene.
 */
package app.scene.mail;

import app.cooking.NetworkUtils;
import app.worker.ObjectArrayResult;
import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.animation.SpritePlayer;
import app.mathutil.StringTable;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.webservice.Message2;
import app.webservice.UserProfile;

public final class MailboxScene extends Screen2 {
	private TargetMarker headerImage;

	private StateButton footerImage;

	private ScrollBar listView;

	private StateButton backButton;

	private TextButton titleLabel;

	/**
	 * Loaded request list; it is set only from a finished loadingDeck and cleared by a reload that
	 * clears the cache.
	 */
	private ObjectArrayResult selectedDeck;

	/**
	 * In-flight fetches for the mode 0 (A) and mode 1 (B) friend decks; each is nulled once it is
	 * ready, whether or not its result was kept.
	 */
	private ObjectArrayResult pendingDeckA = null;

	private ObjectArrayResult pendingDeckB = null;

	/**
	 * Finished decks for mode 0 (A) and mode 1 (B); they are kept across mode switches, so
	 * switching back does not fetch again.
	 */
	private ObjectArrayResult deckSlotA = null;

	private ObjectArrayResult deckSlotB = null;

	/**
	 * Holds the recipient user id taken from the confirm dialog before sending, or -2 when the
	 * scene is left by close or back.
	 */
	private int pendingCode = -1;

	private int kind = -1;

	private int level = -1;

	/**
	 * Selects which friend deck, 0 or 1, is published as friendList.
	 */
	int mode = 0;

	/**
	 * Set whenever new data arrives or the widgets are reset; pollResult rebuilds the list once
	 * and then clears it.
	 */
	private boolean needsRefresh = false;

	/**
	 * Set after a postcard is sent; the next pollResult empties the scene stack instead of
	 * handling input.
	 */
	private boolean closing = false;

	private ObjectArrayResult loadingDeck;

	/**
	 * kind is the entry index passed to each row and to sendPostcard; level is sent along with the
	 * postcard.
	 */
	public MailboxScene(int kind, int level) {
		this.initTitledPanel(StringTable.getString(1245195));
		this.kind = kind;
		this.level = level;
		this.pendingDeckA = this.pendingDeckB = this.deckSlotA = this.deckSlotB = null;
		this.loadingDeck = null;
		// Action code 99 is handled in pollResult as close.
		StateButton closeButton = new StateButton(false, 4662, screenWidth, 0);
		closeButton.setActionCodes(1, 99);
		this.addElement(closeButton);
		// The two reloads start fetches for deck 1 and deck 0. The selection fetch starts only in
		// the first, because loadingDeck is non-null afterwards. The scene ends up in mode 0.
		this.reload(1, false);
		this.reload(0, false);
		this.pendingCode = -1;
	}

	/**
	 * userId is the recipient taken from the confirm dialog, and entryIndex indexes
	 * serviceTable.entries. entryIndex and level are narrowed to short for the request, so they
	 * arrive unchanged only if they fit the short range.
	 */
	public static void sendPostcard(int userId, int entryIndex, int level) {
		CurrencyTracker.submitUrgentRequest(ServiceConfig.requestBuilder.buildPostcard(
				ServiceConfig.serviceTable.postcardKey, userId, (short) entryIndex, (short) level));
		Message2 entry = ServiceConfig.serviceTable.entries[entryIndex];
		NetworkUtils.recordEvent(entry.level, entry.rank, entry.score, "Sent postcard");
		MusicPlayer.switchTrack(43, 0, true, true);
		MusicPlayer.setChannelParam(0, 4);
		MusicPlayer.rewind();
	}

	/**
	 * Resets the header and title widgets and marks the list for rebuild. The list itself is
	 * rebuilt in the next pollResult from whatever data the table then holds.
	 */
	private void reload(int newMode, boolean clearCache) {
		this.needsRefresh = true;
		if (this.listView != null) {
			this.panel.removeChild(this.listView);
			this.listView = null;
		}

		this.releaseWidgets();
		int centerX = screenWidth / 2;
		int centerY = screenHeight / 2;
		this.headerImage = new TargetMarker(new SpritePlayer((short) 14572), centerX, centerY - 71, false);
		this.addElement(this.headerImage);
		this.titleLabel = new TextButton(screenWidth / 8, centerY, screenWidth
				- screenWidth / 4, 288, 0, StringTable.getString(3670031), 0);
		this.titleLabel.shadow = true;
		this.titleLabel.centered = false;
		this.addElement(this.titleLabel);
		// Dropping the loaded and pending decks forces fresh fetches below. An in-flight
		// loadingDeck is kept, so the selection is not fetched twice.
		if (clearCache) {
			this.pendingDeckA = this.pendingDeckB = this.deckSlotA = this.deckSlotB = null;
			this.selectedDeck = null;
		}

		this.mode = newMode;
		// A deck is fetched only when it is neither pending nor loaded, so repeated mode switches
		// do not issue duplicate requests.
		if (newMode == 0 && this.pendingDeckA == null && this.deckSlotA == null) {
			this.pendingDeckA = ServiceConfig.sbvService.fetchDeck(ServiceConfig.serviceTable.postcardKey,
					newMode);
			this.pendingDeckA.start5();
		}

		if (newMode == 1 && this.pendingDeckB == null && this.deckSlotB == null) {
			this.pendingDeckB = ServiceConfig.sbvService.fetchDeck(ServiceConfig.serviceTable.postcardKey,
					newMode);
			this.pendingDeckB.start5();
		}

		if (this.loadingDeck == null && this.selectedDeck == null) {
			this.loadingDeck = ServiceConfig.sbvService.fetchSelection(ServiceConfig.serviceTable.postcardKey);
			this.loadingDeck.start5();
		}

	}

	private void releaseWidgets() {
		if (this.headerImage != null) {
			this.removeElement(this.headerImage);
		}

		if (this.titleLabel != null) {
			this.removeElement(this.titleLabel);
		}

		this.headerImage = null;
		this.titleLabel = null;
	}

	@Override
	public final int pollResult() {
		int result = super.pollResult();
		MusicPlayer.reseed();

		// Closing takes priority: on this frame there is no fetch or input handling, and the
		// method returns 0.
		if (this.closing) {
			while (!SceneManager.isEmpty()) {
				SceneManager.pop();
			}

			result = 0;
		} else {
			if (this.loadingDeck != null || this.pendingDeckB != null
					|| this.pendingDeckA != null) {
				// A fetch that is ready but not isRunning is dropped without filling its slot;
				// both references are then null, so a later reload fetches it again.
				if (this.loadingDeck != null && this.loadingDeck.isReady()) {
					if (this.loadingDeck.isRunning()) {
						this.selectedDeck = this.loadingDeck;
						this.needsRefresh = true;
					}

					this.loadingDeck = null;
				}

				if (this.pendingDeckB != null && this.pendingDeckB.isReady()) {
					if (this.pendingDeckB.isRunning()) {
						this.deckSlotB = this.pendingDeckB;
						this.needsRefresh = true;
					}

					this.pendingDeckB = null;
				}

				if (this.pendingDeckA != null && this.pendingDeckA.isReady()) {
					if (this.pendingDeckA.isRunning()) {
						this.deckSlotA = this.pendingDeckA;
						this.needsRefresh = true;
					}

					this.pendingDeckA = null;
				}
			}

			if (this.deckSlotB != null || this.deckSlotA != null
					|| this.selectedDeck != null) {
				// Only the current mode's deck is published, so friendList follows the mode while
				// requestList stays the same.
				if (this.mode == 0 && this.deckSlotA != null) {
					ServiceConfig.serviceTable.friendList = (UserProfile[]) this.deckSlotA.value;
				}

				if (this.mode == 1 && this.deckSlotB != null) {
					ServiceConfig.serviceTable.friendList = (UserProfile[]) this.deckSlotB.value;
				}

				if (this.selectedDeck != null) {
					ServiceConfig.serviceTable.requestList = (UserProfile[]) this.selectedDeck.value;
				}
			}

			if (this.needsRefresh) {
				this.needsRefresh = false;
				if (this.listView != null) {
					this.panel.removeChild(this.listView);
					this.listView = null;
				}

				// Both table lists must be non-null here, because their lengths are read even
				// before any deck has loaded.
				int total = ServiceConfig.serviceTable.friendList.length
						+ ServiceConfig.serviceTable.requestList.length;
				if (total <= 0) {
					int listX = screenWidth / 20;
					int listY = (int) ((float) screenHeight * 0.15F);
					int listWidth = PostcardDialog.getDialogWidth();
					int listHeight = (int) ((float) screenHeight * 0.75F);
					int contentHeight = screenHeight * 6 / 10;
					this.listView = new ScrollBar(listX, listY, listWidth, listHeight, contentHeight, true);
					int viewWidth = this.listView.getWidth();
					int viewHeight = this.listView.getHeight();
					String emptyText = StringTable.getString(1245200);
					TextButton emptyLabel = new TextButton(0, 0, viewWidth, viewHeight, 0, emptyText, 1);
					this.listView.addChild(emptyLabel);
					this.removeElement(this.footerImage);
					this.removeElement(this.backButton);
				} else {
					int listX = screenWidth / 20;
					int listY = (int) ((float) screenHeight * 0.15F);
					int listWidth = PostcardDialog.getDialogWidth();
					int listHeight = (int) ((float) screenHeight * 0.75F);
					// One extra row height leaves room for the current user's own row, which is
					// added exactly once, either inside the friend loop or after it.
					int contentHeight = (total + 1) * PostcardDialog.getDialogHeight();
					this.listView = new ScrollBar(listX, listY, listWidth, listHeight, contentHeight, true);

					// Request rows come first, at rows 0 to requestList.length - 1, with style 1
					// so that each row has a send button.
					for (int i = 0; i < ServiceConfig.serviceTable.requestList.length; ++i) {
						UserProfile request = ServiceConfig.serviceTable.requestList[i];
						PostcardDialog requestRow = new PostcardDialog(0, PostcardDialog.getDialogHeight() * i,
								request.userName, request.score, request.userId, this.kind, 1);
						this.listView.addChild(requestRow);
					}

					// the offset grows by 1 once the own row has been inserted, shifting the friends down
					int row;
					int offset = row = ServiceConfig.serviceTable.requestList.length;

					// Example: 2 requests, friend scores 900 and 500, own score 700. Row 2 gets
					// the 900 friend. At row 3 the 500 friend scores below 700, so the own row
					// goes there and offset becomes 3, which raises the bound to 5. Row 4 then
					// revisits friend index 1 and adds the 500 friend.
					for (; row < ServiceConfig.serviceTable.friendList.length + offset; ++row) {
						UserProfile friend = ServiceConfig.serviceTable.friendList[row - offset];
						PostcardDialog friendRow;
						// The own row is inserted only while offset is unchanged, so at most once,
						// before the first friend who scores lower. It uses user id -1 and style
						// 0, so it has no send button.
						if (offset == ServiceConfig.serviceTable.requestList.length
								&& friend.score < ServiceConfig.serviceTable.currentUser.score) {
							friendRow = new PostcardDialog(0, PostcardDialog.getDialogHeight() * row,
									ServiceConfig.serviceTable.currentUser.userName,
									ServiceConfig.serviceTable.currentUser.score,
									-1, this.kind, 0);
							++offset;
						} else {
							friendRow = new PostcardDialog(0, PostcardDialog.getDialogHeight() * row,
									friend.userName, friend.score, friend.userId, this.kind, 1);
						}

						this.listView.addChild(friendRow);
					}

					// Only when no friend scored lower. The row then goes after the requests
					// and all friends.
					if (offset == ServiceConfig.serviceTable.requestList.length) {
						this.listView.addChild(new PostcardDialog(0, PostcardDialog.getDialogHeight()
								* (offset + ServiceConfig.serviceTable.friendList.length),
								ServiceConfig.serviceTable.currentUser.userName,
								ServiceConfig.serviceTable.currentUser.score, -1, this.kind, 0));
					}
				}

				// The header and title are removed only now, after the list exists.
				this.panel.addChild(this.listView);
				this.releaseWidgets();
			}

			// The result != 99 check stops a back-key release and a close-button press on the same
			// frame from popping twice.
			if (result != 99 && KeyInput.isReleased(4)) {
				this.pendingCode = -2;
				SceneManager.pop();
			}

			switch (result) {
			case 99:
				this.pendingCode = -2;
				SceneManager.pop();
				break;
			// 100 refetches the current deck and the selection from scratch; 102 and 103 switch to
			// deck 0 or 1 and fetch only when needed.
			case 100:
				this.reload(this.mode, true);
				break;
			case 102:
				this.reload(0, false);
				break;
			case 103:
				this.reload(1, false);
				break;
			default:
				break;
			}
		}

		return result;
	}

	@Override
	protected final void onStep(int step) {
		super.onStep(step);
		switch (step) {
		case 100:
			this.reload(this.mode, true);
			break;
		case 104:
			// PostcardDialog builds the confirm dialog with the recipient's user id as its mode;
			// kind is the entry index that the row was checked against.
			this.pendingCode = dialog.getMode();
			sendPostcard(this.pendingCode, this.kind, this.level);
			this.closing = true;
			break;
		// 105 and 106 come from PostcardDialog's limit dialogs: a non-guest is sent to the shop,
		// and a guest just leaves this scene.
		case 105:
		case 106:
			if (!ServiceConfig.guest) {
				SceneManager.push(new ShopScreen());
			} else {
				SceneManager.pop();
			}
			break;
		default:
			break;
		}
	}
}
