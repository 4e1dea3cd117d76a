/*
 * Fetches the player's messages in a background task and merges them into a static cache that all
 * instances share. On the first frame after the fetch finishes, it builds one ItemEntry per
 * message inside a scroll list. The constructor starts the task and adds the postcard, tutorial
 * and back cards. handleInput polls the task, then dispatches button codes. New messages raise a
 * ResultScreen with the payouts and pick the sound setting. An empty cache pushes PostcardMenu
 * instead. onResult handles the popup that offers opening a web page.
 */
package app.game.postcard;

import app.cooking.view.BuffetManager;
import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.core.state.ScreenRenderer;
import app.evtanex.StringTable;
import app.game.soap.ItemDetail;
import app.game.soap.MessageListData;
import app.game.soap.UserProfile;
import app.input3.KeyState;
import app.net.UrlLauncher;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.task.ObjectTask;
import app.timing.SceneSwitcher;
import app.ui.screen4.TutorialScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ScrollBar;

/**
 * List of received postcards, with buttons for the postcard menu and the help screen.
 */
public final class ReceivedCardsScreen extends Screen
{
    /**
     * The task is set to null once it finishes, so the list is built at most once per screen.
     */
    private ObjectTask messageTask;

    /**
     * The cache outlives screen instances. Its presence is passed to every later request.
     */
    private static MessageListData cachedMessages;

    ScrollBar scrollBar;

    private AnimatedCard postcardButton;


    public ReceivedCardsScreen()
    {
        super();

        this.initLayoutWithTitle(StringTable.getString(3801088));

        this.messageTask = GameState.messageService.requestMessages(
            GameState.gameData.userId,
            ReceivedCardsScreen.cachedMessages != null);
        this.messageTask.start3();

        this.postcardButton = null;

        this.postcardButton = new AnimatedCard(
            false,
            4725,
            (int) (this.designWidth * 0.9F),
            (int) (this.designHeight * 0.2F));
        this.postcardButton.setColor(1, 100);
        this.addElement(this.postcardButton);

        AnimatedCard tutorialButton = new AnimatedCard(
            false,
            4670,
            (int) (this.designWidth * 0.1F),
            (int) (this.designHeight * 0.2F));
        tutorialButton.setColor(1, 101);
        this.addElement(tutorialButton);


        AnimatedCard backButton = new AnimatedCard(false, 4662, this.designWidth, 0);
        backButton.setColor(1, 99);
        this.addElement(backButton);
    }

    @Override
    public final int handleInput()
    {
        // The task is polled every frame until it finishes. A failed task is simply dropped, and
        // no list is built.
        if ((this.messageTask != null) && this.messageTask.isFinished())
        {
            UserProfile[] landscapeSprites = GameState.gameData.userProfiles;
            UserProfile[] friendSprites = GameState.gameData.friendProfiles;

            if (this.messageTask.isSucceeded())
            {
                MessageListData response = (MessageListData) this.messageTask.value;

                // The first successful response becomes the cache as is. A later response with no
                // messages leaves the cached list unchanged.
                if (ReceivedCardsScreen.cachedMessages == null)
                {
                    ReceivedCardsScreen.cachedMessages = response;
                }
                else if (response.messages.length > 0)
                {
                    // Newly received messages go before the cached ones.
                    MessageListData merged = new MessageListData();
                    merged.crownPayout = response.crownPayout;
                    merged.rubyPayout = response.rubyPayout;
                    // The merged array's length is the sum of both. With 2 new and 3 cached
                    // messages, the new ones fill slots 0–1 and the cached ones fill 2–4.
                    merged.messages = new ItemDetail[ReceivedCardsScreen.cachedMessages.messages
                        .length + response.messages.length];

                    int responseLen = response.messages.length;

                    for (int i = 0; i < responseLen; i++)
                    {
                        merged.messages[i] = response.messages[i];
                    }

                    for (int i = 0; i < ReceivedCardsScreen.cachedMessages.messages.length; i++)
                    {
                        merged.messages[i + responseLen] = ReceivedCardsScreen.cachedMessages.messages[i];
                    }

                    ReceivedCardsScreen.cachedMessages = merged;
                }

                // Crown, ruby and sapphire payouts always come from the latest response, even when
                // nothing was merged.
                ReceivedCardsScreen.cachedMessages.crownPayout = response.crownPayout;
                ReceivedCardsScreen.cachedMessages.rubyPayout = response.rubyPayout;
                ReceivedCardsScreen.cachedMessages.sapphirePayout = response.sapphirePayout;

                // The content height counts every cached message: 5 messages with 96-unit rows
                // give 480. ItemEntry.getWidth5 and getHeight4 also fix the row scale here.
                this.scrollBar = new ScrollBar(
                    this.designWidth / 20,
                    (this.designHeight * 12) / 40,
                    ItemEntry.getWidth5(),
                    this.designHeight - ((this.designHeight * 13) / 40),
                    ReceivedCardsScreen.cachedMessages.messages.length * ItemEntry.getHeight4(),
                    true);
                int messageCount = 0;

                for (int i = 0; i < ReceivedCardsScreen.cachedMessages.messages.length; i++)
                {
                    int level = ReceivedCardsScreen.cachedMessages.messages[i].userIdFrom;
                    String description = ReceivedCardsScreen.cachedMessages.messages[i].userName;
                    int count = ReceivedCardsScreen.cachedMessages.messages[i].messageId;
                    // A message counts as new until it has been shown once. The loop marks every
                    // message delivered, so a rebuild from the cache does not count it again.
                    boolean isNew = !ReceivedCardsScreen.cachedMessages.messages[i].isDelivered;

                    if (isNew)
                    {
                        messageCount++;
                    }

                    // A message whose sender matches specialLevel gets a fixed description in
                    // place of the user name.
                    if (level == GameState.gameData.specialLevel)
                    {
                        description = StringTable.getString(3801090);
                    }

                    short itemId = ReceivedCardsScreen.cachedMessages.messages[i].textId;

                    // A message with no description gets no row, but its slot's y offset is still
                    // reserved.
                    if (description != null)
                    {
                        // userIdFrom goes into ItemEntry's itemId, textId into its level, and
                        // messageId into its catalog index.
                        ItemEntry entry = new ItemEntry(
                            0,
                            i * ItemEntry.getHeight4(),
                            level,
                            description,
                            itemId,
                            count,
                            isNew);
                        this.scrollBar.addChild(entry);
                    }

                    ReceivedCardsScreen.cachedMessages.messages[i].isDelivered = true;
                }
                // The payouts come from the latest response, as set just above.
                ScreenRenderer.logCurrencyChange(
                    ReceivedCardsScreen.cachedMessages.crownPayout,
                    ReceivedCardsScreen.cachedMessages.rubyPayout,
                    ReceivedCardsScreen.cachedMessages.sapphirePayout,
                    "Ruby via postcard");

                // ResultScreen appears only when at least one message was shown for the first
                // time.
                if (messageCount > 0)
                {
                    ScreenManager.push(
                        new ResultScreen(
                            ReceivedCardsScreen.cachedMessages.crownPayout,
                            ReceivedCardsScreen.cachedMessages.rubyPayout,
                            ReceivedCardsScreen.cachedMessages.sapphirePayout));
                }

                // The volume argument is 5 when new messages arrived and 6 otherwise.
                int soundIndex = messageCount > 0 ? 5 : 6;

                MusicSequencer.switchTrack(43, 0, true, true);
                MusicSequencer.setCurrentVolume(0, soundIndex);
                MusicSequencer.stopMusic();

                if (ReceivedCardsScreen.cachedMessages.messages.length > 0)
                {
                    this.addElement(this.scrollBar);
                }
                else
                {
                    // With no messages at all, the scroll list is never added and the postcard
                    // menu opens instead.
                    ScreenManager.push(new PostcardMenu());
                }

                // The popup appears only when BuffetManager is open and nothing new arrived.
                // BuffetManager.close runs after every successful fetch.
                if (BuffetManager.isOpen() && (messageCount == 0))
                {
                    String title = StringTable.getString(131081);
                    String body = StringTable.getString(3801101);

                    Popup popup = new Popup(title, body, 4678, 102, 4677, 3);
                    ScreenManager.peek().showPopup(popup);
                }
                BuffetManager.close();
            }
            this.messageTask = null;
        }

        int action = super.handleInput();

        switch (action)
        {
            case 100:
                ScreenManager.push(new PostcardMenu());
                break;

            case 101:
                ScreenManager.push(new TutorialScreen(1));
                break;

            case 99:
                ScreenManager.pop();
                break;

            default:
                break;
        }

        // Releasing key 4 pops the screen only when the back card did not already pop it this
        // frame.
        if ((action != 99) && KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }

        return action;
    }

    @Override
    protected final void onResult(int result)
    {
        super.onResult(result);

        switch (result)
        {
            // Code 102 comes from the BuffetManager popup. It opens a web page through
            // UrlLauncher, then resets SceneSwitcher.
            case 102:
                String url =
                    "https://play.google.com/store/apps/details?id=com.example.app&feature=search_result";
                UrlLauncher.openUrl(url);

                SceneSwitcher.setState(-1, -1);
                break;

            default:
                break;
        }
    }
}
