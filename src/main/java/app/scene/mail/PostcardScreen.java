/*
 * Shows postcards received by the player. The constructor starts a message request; each
 * pollResult checks whether it is ready. Once ready, the result is merged into the static
 * savedPostcard cache, which outlives the screen. One CardItem per message fills a ScrollBar, and
 * payouts are logged. Depending on the counts this may push ScoreScreen or RankingScene or show a
 * dialog. The loader is then cleared so this runs once. Buttons 99, 100 and 101 and the back key
 * are handled on every poll.
 */
package app.scene.mail;

import app.economy.CurrencyTracker;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.zenrivel.ModeSwitcher;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.worker.Task;
import app.cooking.NetworkUtils;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.hotel.TutorialScreen;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.webservice.EventInfo;
import app.webservice.MessageListResponse;
import app.webservice.UserProfile;
import c.a.a.a.http.UiHelper;

/**
 * Correspondence received from hotel visitors.
 */
public final class PostcardScreen extends Screen2
{
    ScrollBar list;
    /**
     * Shared by every PostcardScreen instance, so earlier messages stay listed when the screen is
     * reopened.
     */
    private static MessageListResponse savedPostcard;

    private StateButton sendButton; // Send postcard?

    private Task loader;
    public PostcardScreen()
    {
        initTitledPanel(StringTable.getString(3801088));

        // The second argument is true once a cache exists.
        loader = ServiceConfig.messageService.requestMessages(ServiceConfig.serviceTable.userId, savedPostcard != null);
        loader.start5();

        sendButton = null;

        sendButton = new StateButton(false, 4725, (int) (screenWidth * 0.9F), (int) (screenHeight * 0.2F));
        int exitId = 100;
        sendButton.setPressedColor(1, exitId);

        addElement(sendButton);


        var back = new StateButton(false, 4670, (int) (screenWidth * 0.1F), (int) (screenHeight * 0.2F));
        int exitId1 = 101;
        back.setPressedColor(1, exitId1);
        addElement(back);

        int backId = 4662;
        var exit = new StateButton(false, backId, screenWidth, 0);
        int exitId2 = 99;
        exit.setPressedColor(1, exitId2);
        addElement(exit);
    }

    @Override
    public int pollResult()
    {
        if (loader != null && loader.isReady())
        {

            UserProfile[] friends = ServiceConfig.serviceTable.friends;
            UserProfile[] users = ServiceConfig.serviceTable.users;

            // If the task is ready but not running, nothing is built, yet the loader is still
            // cleared below, so only the buttons remain.
            if (loader.isRunning())
            {
                MessageListResponse result = (MessageListResponse) loader.result;

                if (savedPostcard == null)
                {
                    savedPostcard = result;
                }
                else if (result.messages.length > 0)
                {
                    var replacement = new MessageListResponse();
                    replacement.crownPayout = result.crownPayout;
                    replacement.rubyPayout = result.rubyPayout;
                    replacement.messages = new EventInfo[(savedPostcard.messages.length + result.messages.length)];

                    int offset = result.messages.length; // Append
                    for (int i = 0; i < offset; i++)
                    {
                        replacement.messages[i] = result.messages[i];
                    }
                    for (int i = 0; i < savedPostcard.messages.length; i++) // In cache
                    {
                        replacement.messages[i + offset] = savedPostcard.messages[i];
                    }
                    savedPostcard = replacement;
                }

                // Payouts always come from the latest response; sapphirePayout is set here because
                // the merged copy does not carry it.
                savedPostcard.crownPayout = result.crownPayout;
                savedPostcard.rubyPayout = result.rubyPayout;
                savedPostcard.sapphirePayout = result.sapphirePayout;

                // Content height is one card height per message, matching the y position i * card
                // height used below.
                list = new ScrollBar(screenWidth / 20, screenHeight * 12 / 40, CardItem.getCardWidth(), screenHeight - screenHeight * 13 / 40, savedPostcard.messages.length * CardItem.getCardHeight(), true);

                int all = 0;
                for (int i = 0; i < savedPostcard.messages.length; i++)
                {
                    int userId;
                    userId = savedPostcard.messages[i].eventId;

                    String userName;
                    userName = savedPostcard.messages[i].eventName;

                    int type;
                    type = savedPostcard.messages[i].eventCount;

                    boolean new$;
                    // A message counts as new while isActive is false; all counts the new ones.
                    new$ = !savedPostcard.messages[i].isActive;

                    if (new$) all++;

                    // Messages from selfType are shown under a fixed string instead of their event
                    // name.
                    if (userId == ServiceConfig.serviceTable.selfType)
                    {
                        userName = StringTable.getString(3801090);
                    }

                    short version;
                    version = savedPostcard.messages[i].eventType;


                    // A message with a null name gets no card, but the next card's y still uses
                    // its index, leaving a gap.
                    if (userName != null)
                    {
                        var card = new CardItem(0, CardItem.getCardHeight() * i, userId, userName, version, type, new$);

                        list.addChild(card);
                    }
                    // Marked active even when skipped, so it is not counted as new when the cache
                    // is shown again.
                    savedPostcard.messages[i].isActive = true;
                }

                // Logged on every completed load, including the amounts copied from the latest
                // response.
                CurrencyTracker.logCurrencyChange(savedPostcard.crownPayout, savedPostcard.rubyPayout, savedPostcard.sapphirePayout, "Ruby via postcard");

                // The payout summary appears only when at least one message was new.
                if (all > 0)
                {
                    SceneManager.push(new ScoreScreen(savedPostcard.crownPayout, savedPostcard.rubyPayout, savedPostcard.sapphirePayout));
                }

                // music
                short track;
                track = (short) (all > 0 ? 5 : 6); // New posts?

                MusicPlayer.switchTrack(43, 0, true, true);
                MusicPlayer.setChannelParam(0, track);
                MusicPlayer.rewind();

                // With no messages at all, RankingScene is opened instead of the list.
                if (savedPostcard.messages.length > 0)
                {
                    addElement(list);
                }
                else
                {
                    SceneManager.push(new RankingScene());
                }
                // Shown only when online and nothing new arrived; its id 102 is handled in onStep.
                if (NetworkUtils.isOnline() && all == 0)
                {
                    SceneManager.peek().showDialog(new Dialog(StringTable.getString(131081), StringTable.getString(3801101), 4678, 102, 4677, 3));
                }

                NetworkUtils.sync();
            }
            // Cleared so the loading block runs only once per screen.
            loader = null;
        }

        int result = super.pollResult();

        switch (result)
        {
            case 99: // back
                SceneManager.pop();
                break;
            case 100: // Send?
                SceneManager.push(new RankingScene());
                break;
            case 101: // Help
                SceneManager.push(new TutorialScreen(1));
                break;
        }


        // Skipped when the result is already 99, so a single frame never pops twice.
        if (result != 99 && KeyInput.isReleased(4)) // Back?
        {
            SceneManager.pop();
        }
        return result;
    }

    @Override
    protected void onStep(int id)
    {
        super.onStep(id);
        switch (id)
        {
            // Opens an external page on the UI thread, then requests a mode switch with -1, -1.
            case 102:
                UiHelper.openUrlOnUiThread("https://play.google.com/store/apps/details?id=com.example.app&feature=search_result");
                ModeSwitcher.request(-1, -1);
                break;
        }
    }
}
