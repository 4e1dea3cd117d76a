/*
 * Lets the player pick a postcard recipient. It runs up to three QueuedObjectArrayTask fetches:
 * two sorted friend lists (modes 0 and 1) and the friend requests. Each task field stays non-null
 * while its fetch is in flight, and once a task finishes successfully it is kept in the matching
 * result field. handleInput polls the tasks each frame, copies their results into
 * ServiceConfig.dataSet, and rebuilds the list of PostcardItem rows whenever needsRebuild is set.
 * A confirmed choice reaches onChoice as 104, which sends the postcard and sets finishing so the
 * next handleInput empties the screen stack.
 */
package app.postcard.ui;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.ellatec.soap.MessageConfig;
import app.ellatec.soap.UserProfile;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.ObjectSprite;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;
import app.game.battle.EventLog;
import app.tasks.QueuedObjectArrayTask;

public final class PostcardSendScene extends Screen
{

	/**
	 * Queues the send request, then deducts the crown, ruby and sapphire costs of
	 * messageTable[messageIndex] at once, without waiting for the request to finish. Both indexes
	 * are narrowed to short for the request.
	 */
	public static void sendPostcard(int userId, int messageIndex, int attr)
	{
		CurrencyTracker.enqueue(ServiceConfig.messageService.sendMessage(ServiceConfig.dataSet.sessionId, userId,
				(short) messageIndex, (short) attr));
		MessageConfig em = ServiceConfig.dataSet.messageTable[messageIndex];
		EventLog.deductCosts(em.crownCost, em.rubyCost, em.sapphireCost, "Sent postcard");
		MusicPlayer.switchTrack(43, 0, true, true);
		MusicPlayer.setChannelParam(0, 4);
		MusicPlayer.stopAll();
	}

	private TextButton titleLabel;
	private ObjectSprite tipLabel;
	private TowerSprite backButton;
	private QueuedObjectArrayTask postcardTask;
	/**
	 * A task that finishes without being ready is dropped and leaves its result null, so the next
	 * rebuild for that mode starts it again.
	 */
	private QueuedObjectArrayTask firstPostcardTask = null;
	private QueuedObjectArrayTask secondPostcardTask = null;
	private QueuedObjectArrayTask postcardResult;
	private QueuedObjectArrayTask firstLoadedResult = null;
	private QueuedObjectArrayTask secondLoadedResult = null;
	/**
	 * -1 at start, -2 after leaving by back, and otherwise the recipient id chosen in the dialog.
	 */
	private int pendingAction = -1;
	private int sourceIndex = -1;
	private int targetIndex = -1;
	private ScrollPanel listView;
	/**
	 * Chooses which cached friend list handleInput copies into dataSet.friends.
	 */
	int selectedMode = 0;
	private boolean needsRebuild = false;
	private TowerSprite confirmButton;
	private boolean finishing = false;

	/**
	 * index becomes sourceIndex, the messageTable entry whose costs each row checks and which is
	 * sent. mode is passed to sendPostcard as its last argument.
	 */
	public PostcardSendScene(int index, int mode)
	{
		initWithTitle(app.util.StringTable.getString(0x13000b));
		sourceIndex = index;
		targetIndex = mode;
		postcardTask = firstPostcardTask = secondPostcardTask = null;
		postcardResult = firstLoadedResult = secondLoadedResult = null;
		TowerSprite backBtn = new TowerSprite(false, 4662, contentWidth, 0);
		backBtn.setColor(1, 99);
		addElement(backBtn);
		// Calling with mode 1 and then mode 0 starts both friend-list fetches and leaves
		// selectedMode at 0. The friend-request fetch starts only on the first call, because its
		// task is still in flight on the second.
		rebuild(1, false);
		rebuild(0, false);
		pendingAction = -1;
	}

	/**
	 * Shows the loading label and starts any fetch that has neither a task in flight nor a cached
	 * result; refetch true drops cached results so they are fetched again.
	 */
	private void rebuild(int mode, boolean refetch)
	{
		// Setting this here makes the next handleInput rebuild the list at once from whatever
		// dataSet already holds, and again as each fetch lands.
		needsRebuild = true;
		if (listView != null)
		{
			layout.removeChild(listView);
			listView = null;
		}
		// Removes any earlier loading labels so repeated calls do not stack them.
		clearView();
		int xt = contentWidth / 2;
		int yt = contentHeight / 2;
		tipLabel = new ObjectSprite(new AnimatedActor((short) 14572), xt, yt - 36, false);
		addElement(tipLabel);
		titleLabel = new TextButton(contentWidth / 8, yt, contentWidth - contentWidth / 4, 144, 0, StringTable
				.getString(0x38000f), 0);
		titleLabel.shadow = true;
		titleLabel.multiline = false;
		addElement(titleLabel);
		if (refetch)
		{
			firstPostcardTask = secondPostcardTask = null;
			firstLoadedResult = secondLoadedResult = null;
			postcardResult = null;
		}
		selectedMode = mode;
		if (mode == 0 && firstPostcardTask == null && firstLoadedResult == null)
		{
			firstPostcardTask = ServiceConfig.sbvService.getFriendsListSorted(ServiceConfig.dataSet.sessionId, mode);
			firstPostcardTask.start();
		}
		if (mode == 1 && secondPostcardTask == null && secondLoadedResult == null)
		{
			secondPostcardTask = ServiceConfig.sbvService.getFriendsListSorted(ServiceConfig.dataSet.sessionId, mode);
			secondPostcardTask.start();
		}
		if (postcardTask == null && postcardResult == null)
		{
			postcardTask = ServiceConfig.sbvService.getFriendRequests(ServiceConfig.dataSet.sessionId);
			postcardTask.start();
		}
	}

	private void clearView()
	{
		if (tipLabel != null)
			removeElement(tipLabel);
		if (titleLabel != null)
			removeElement(titleLabel);
		titleLabel = null;
		tipLabel = null;
	}

	@Override
	public final int handleInput()
	{
		int selection = super.handleInput();
		MusicPlayer.initRandom();
		// Checked before anything else, so the frame after a send only empties the screen stack.
		if (finishing)
		{
			while (!ScreenManager.isEmpty())
				ScreenManager.pop();
			return 0;
		}
		// Each finished task is cleared; only a ready one is kept as a result and triggers a
		// rebuild.
		if (postcardTask != null || secondPostcardTask != null || firstPostcardTask != null)
		{
			if (postcardTask != null && postcardTask.isFinished())
			{
				if (postcardTask.isReady())
				{
					postcardResult = postcardTask;
					needsRebuild = true;
				}
				postcardTask = null;
			}
			if (secondPostcardTask != null && secondPostcardTask.isFinished())
			{
				if (secondPostcardTask.isReady())
				{
					secondLoadedResult = secondPostcardTask;
					needsRebuild = true;
				}
				secondPostcardTask = null;
			}
			if (firstPostcardTask != null && firstPostcardTask.isFinished())
			{
				if (firstPostcardTask.isReady())
				{
					firstLoadedResult = firstPostcardTask;
					needsRebuild = true;
				}
				firstPostcardTask = null;
			}
		}
		if (secondLoadedResult != null || firstLoadedResult != null || postcardResult != null)
		{
			// Only the list for the selected mode is copied, so switching modes shows the other
			// cached list on the next rebuild without refetching.
			if (selectedMode == 0 && firstLoadedResult != null)
				ServiceConfig.dataSet.friends = (UserProfile[]) firstLoadedResult.value;
			if (selectedMode == 1 && secondLoadedResult != null)
				ServiceConfig.dataSet.friends = (UserProfile[]) secondLoadedResult.value;
			if (postcardResult != null)
				ServiceConfig.dataSet.friendRequests = (UserProfile[]) postcardResult.value;
		}
		if (needsRebuild)
		{
			needsRebuild = false;
			if (listView != null)
			{
				layout.removeChild(listView);
				listView = null;
			}
			// In the empty case a single message is shown, with a scroll height of 60% of the
			// content height.
			int entryCount = ServiceConfig.dataSet.friends.length + ServiceConfig.dataSet.friendRequests.length;
			if (entryCount <= 0)
			{
				int listX = contentWidth / 20;
				int contentHeight = this.contentHeight;
				int panelY = (int) (0.15F * contentHeight);
				int panelWidth = PostcardItem.getItemWidth();
				int visibleHeight = (int) (0.75F * contentHeight);
				int scrollHeight = this.contentHeight * 6 / 10;
				listView = new ScrollPanel(listX, panelY, panelWidth, visibleHeight,
						scrollHeight, true);
				int mainPanelWidth = listView.getWidth();
				int panelHeight = listView.getHeight();
				String str = StringTable.getString(0x130010);
				TextButton text = new TextButton(0, 0, mainPanelWidth, panelHeight, 0, str, 1);
				listView.addChild(text);
				removeElement(backButton);
				removeElement(confirmButton);
			} else
			{
				int listX = contentWidth / 20;
				int contentHeight = this.contentHeight;
				int panelY = (int) (0.15F * contentHeight);
				int panelWidth = PostcardItem.getItemWidth();
				int visibleHeight = (int) (0.75F * contentHeight);
				// Allows one row per request and friend plus one for the player; with 2 requests,
				// 3 friends and 96-px rows that is 6 * 96 = 576.
				int scrollHeight = (entryCount + 1) * PostcardItem.getItemHeight();
				listView = new ScrollPanel(listX, panelY, panelWidth, visibleHeight,
						scrollHeight, true);
				int ir = 0;
				for (; ir < ServiceConfig.dataSet.friendRequests.length; ir++)
				{
					UserProfile ur = ServiceConfig.dataSet.friendRequests[ir];
					int yoffset = ir * PostcardItem.getItemHeight();
					PostcardItem slot = new PostcardItem(0, yoffset, ur.userName, ur.score,
							ur.userId, sourceIndex, 1);
					listView.addChild(slot);
				}

				// The player's own entry is inserted after the requests, before the first friend with a lower score
				for (int il = ir; il < ir + ServiceConfig.dataSet.friends.length; il++)
				{
					UserProfile ul = ServiceConfig.dataSet.friends[il - ir];
					PostcardItem slot;
					// Incrementing ir shifts both the loop bound and the friend index, so the
					// friend passed over here is drawn on the next row, and the ir check stops a
					// second insert. With 2 requests, friends scoring 100, 50 and 30, and the
					// player at 60, rows 2 to 5 hold 100, the player, 50 and 30, and ir ends at 3.
					if (ir == ServiceConfig.dataSet.friendRequests.length && ul.score < ServiceConfig.dataSet.user.score)
					{
						int yoffset = il * PostcardItem.getItemHeight();
						slot = new PostcardItem(0, yoffset, ServiceConfig.dataSet.user.userName,
								ServiceConfig.dataSet.user.score, -1, sourceIndex, 0);
						ir++;
					} else
					{
						int yoffset = il * PostcardItem.getItemHeight();
						slot = new PostcardItem(0, yoffset, ul.userName, ul.score, ul.userId,
								sourceIndex, 1);
					}
					listView.addChild(slot);
				}

				// With no lower-scoring friend, the player's entry goes last.
				if (ir == ServiceConfig.dataSet.friendRequests.length)
				{
					ScrollPanel panel = listView;
					// Here the player lands after every friend, at row requests plus friends.
					int yoffset = (ir + ServiceConfig.dataSet.friends.length) * PostcardItem.getItemHeight();
					PostcardItem lastSlot = new PostcardItem(0, yoffset,
							ServiceConfig.dataSet.user.userName, ServiceConfig.dataSet.user.score, -1,
							sourceIndex, 0);
					panel.addChild(lastSlot);
				}
			}
			layout.addChild(listView);
			// The loading labels are removed only once a list is in place.
			clearView();
		}
		// Key 4 is ignored on the frame the back button reports 99, so pop runs only once.
		if (selection != 99 && KeyInput.isKeyReleased(4))
		{
			pendingAction = -2;
			ScreenManager.pop();
		}
		switch (selection)
		{
			default:
				break;

			case 99:
				pendingAction = -2;
				ScreenManager.pop();
				break;

			// 100 refetches the current mode; 102 and 103 switch to mode 0 or 1 and reuse cached
			// results.
			case 100:
				rebuild(selectedMode, true);
				break;

			case 102:
				rebuild(0, false);
				break;

			case 103:
				rebuild(1, false);
				break;
		}
		return selection;
	}

	@Override
	protected final void onChoice(int choice)
	{
		super.onChoice(choice);
		switch (choice)
		{
			default:
				break;

			case 100:
				rebuild(selectedMode, true);
				break;

			case 104:
				// The dialog choice is the cardId that PostcardItem set, which is the row's user
				// id.
				pendingAction = dialog.getChoice();
				sendPostcard(pendingAction, sourceIndex, targetIndex);
				finishing = true;
				break;

			case 105:
			case 106:
				// 105 and 106 come from PostcardItem's shortfall dialogs. When not logged in the
				// shop opens on top; otherwise this screen is popped.
				if (!ServiceConfig.loggedIn)
				{
					ScreenManager.push(new ShopScreen());
					break;
				}
				ScreenManager.pop();
				break;
		}
	}
}
