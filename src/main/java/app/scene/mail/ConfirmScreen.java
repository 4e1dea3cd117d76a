/*
 * Shows one postcard with its reward sprite and handles sending it. The constructor copies the
 * chosen serviceTable entry into the static required* fields and adds an exit button (999), plus a
 * confirm button (998) when abortable. On 998, pollResult checks the entry's crown, sapphire and
 * ruby counts against the serviceTable maxima, showing either a shortage dialog or a yes/no
 * dialog. onStep receives the dialog ids: 104 sends the postcard and sets confirmed, so the next
 * poll clears the scene stack, while 105 and 106 open the shop or pop.
 */
package app.scene.mail;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;

/**
 * Confirmation dialog for sending a reward to another player.
 */
public final class ConfirmScreen extends Screen2
{
    /**
     * Static, so each new ConfirmScreen overwrites these with its own entry's values.
     */
    public static int requiredLevel;
    public static int requiredScore;
    public static int requiredCoins;
    public static int requiredItems;
    public static int requiredBonus;
    public static int requiredCards;

    private int postcardIndex;
    private int fromIndex = -1;
    private int toIndex = -1;

    private boolean confirmed = false;
    private boolean busy3;

    private String userName;
    private String title;
    private String message;
    private int level;
    private boolean showHeader;

    /**
     * type becomes postcardIndex; start_index must be a valid index into serviceTable.entries;
     * end_index picks the title through CardItem.textFor.
     */
    public ConfirmScreen(int type, String userName, String message, int start_index, int end_index, boolean abortable)
    {
        postcardIndex = type;
        this.userName = userName;
        fromIndex = start_index;
        toIndex = end_index;

        String title = CardItem.textFor(end_index);

        // Abortable screens get a fixed title string; otherwise the title is the message followed
        // by a colon.
        if (abortable)
        {
            initTitledPanel(StringTable.getString(3801089));
        }
        else
        {
            initTitledPanel(message + ":");
        }

        busy3 = false;

        this.message = message;
        this.title = title;
        level = start_index;
        showHeader = abortable;

        requiredScore = ServiceConfig.serviceTable.entries[level].sapphireCount;
        requiredLevel = ServiceConfig.serviceTable.entries[level].rubyCount;
        requiredCoins = ServiceConfig.serviceTable.entries[level].crownCount;
        requiredCards = ServiceConfig.serviceTable.entries[level].bonus;
        requiredBonus = ServiceConfig.serviceTable.entries[level].points;
        requiredItems = ServiceConfig.serviceTable.entries[level].mark;

        SpritePlayer picture;

        picture = new SpritePlayer(RankingScene.entryItemIds);
        // The frame is start_index, so the sprite matches the serviceTable entry being sent.
        picture.setFrame(level);
        picture.setFromPacked(4734);

        addElement(new TargetMarker(picture, (int) (screenWidth * 0.5F), (int) (screenHeight * 0.55F)));

        TextButton message0 = new TextButton((int) (screenWidth * 0.12F), (int) (screenHeight * 0.4F), 512, 256, 0, title, 1);

        addElement(message0);

        // Only the abortable flow has the 998 confirm button; the read-only view switches music
        // instead.
        if (showHeader)
        {
            StateButton ready = new StateButton(false, 4675, screenWidth, screenHeight);
            int exitId = 998;
            ready.setPressedColor(1, exitId);
            addElement(ready);
        }

        if (!showHeader)
        {
            MusicPlayer.switchTrack(43, 0, true, true);
            MusicPlayer.setChannelParam(0, 7);
            MusicPlayer.rewind();
        }

        StateButton ready = new StateButton(false, 4662, screenWidth, 0);
        int exitId = 999;
        ready.setPressedColor(1, exitId);
        addElement(ready);
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        MusicPlayer.reseed();
        // confirmed is set in onStep(104), and the unwinding waits for this next poll; result is
        // forced to 0 so no case below runs.
        if (confirmed) // Dialog accepted?
        {
            dispose();
            while (!SceneManager.isEmpty())
            {
                SceneManager.pop(); // Unwind all scenes
            }
            result = 0;
        }
        else
        {
            // Skipped when the result is already 999, which pops by itself, so one frame never
            // pops twice; result 0 then matches no case.
            if (result != 999 && KeyInput.isReleased(4)) // Back?
            {
                dispose();
                SceneManager.pop();
                result = 0;
            }

            switch (result)
            {
                case 998: // Confirm dialog?
                    // A postcardIndex of 0 or less skips the checks and opens MailboxScene with
                    // the two indices instead.
                    if (postcardIndex > 0)
                    {
                        int endId;
                        endId = ServiceConfig.serviceTable.entries[level].rubyCount;

                        int startId;
                        startId = ServiceConfig.serviceTable.entries[level].sapphireCount;

                        int reward = ServiceConfig.serviceTable.entries[level].crownCount;

                        // Checks run crowns, sapphires, then rubies, and only the first one
                        // exceeded shows its dialog; e.g. crownCount 5 with maxCrowns 3 shows
                        // string 3604491 with id 105. Ruby shortage uses 106, which onStep treats
                        // like 105.
                        if (reward > ServiceConfig.serviceTable.maxCrowns)
                        {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 105, -1, -1));
                            break;
                        }
                        if (startId > ServiceConfig.serviceTable.maxSapphires)
                        {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 105, -1, -1));
                            break;
                        }
                        if (endId > ServiceConfig.serviceTable.maxRubies)
                        {
                            SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 106, -1, -1));
                            break;
                        }
                        // The user name is inserted before " ?"; the dialog's id 104 reaches
                        // onStep, which sends the postcard.
                        var dialog = new Dialog("", StringTable.getString(3801095) + userName + " ?", 4678, 104, 4677, 3);
                        dialog.setMode(postcardIndex);
                        SceneManager.peek().showDialog(dialog); // Yes/No?

                        MusicPlayer.switchTrack(43, 0, true, true);
                        MusicPlayer.setChannelParam(0, 3);
                        MusicPlayer.rewind();
                    }
                    else
                    {
                        SceneManager.push(new MailboxScene(fromIndex, toIndex));
                    }
                    break;
                case 999:
                    dispose();
                    SceneManager.pop();
                    break;
            }
        }

        return result;
    }

    @Override
    @SuppressWarnings("all")
    protected void onStep(int id)
    {
        super.onStep(id);
        switch (id)
        {
            case 104:
                // Sends first and only sets the flag; the scene stack is cleared on the following
                // pollResult.
                MailboxScene.sendPostcard(postcardIndex, fromIndex, toIndex);
                confirmed = true;
                break;
            case 105:
            case 106:
                // Guests cannot open the shop, so the screen is popped instead.
                if (!ServiceConfig.guest)
                {
                    SceneManager.push(new ShopScreen());
                }
                else
                {
                    SceneManager.pop();
                }
                break;
        }
    }

    @Override
    public void dispose()
    {
        // Clears only the two text references.
        message = null;
        title = null;
    }
}
