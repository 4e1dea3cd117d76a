/*
 * Lists the fixed postcard texts as buttons in a scrolling list for the addressee given to the
 * constructor. Each row's press id is its option index. pollResult pushes a ConfirmScreen for that
 * index. Id 99 or the back key pops the screen and sets state to -2.
 */
package app.scene.mail;

import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.Panel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

/**
 * Set of correspondence messages that can be sent to the
 * addressee.
 */
public final class ChoiceScreen extends Screen2
{
    private int userId;
    private String userName;

    public int slot;
    public int state;
    public String[] options;

    ScrollBar list;

    public ChoiceScreen(int userId, String userName, int slot)
    {
        this.userId = userId;
        this.userName = userName;

        initTitledPanel(StringTable.getString(3801093));

        MusicPlayer.switchTrack(43, 0, true, true);
        MusicPlayer.setChannelParam(0, 2);
        MusicPlayer.rewind();

        this.slot = slot;
        // -1 while the screen is open; -2 once it has been left.
        state = -1;
        options = new String[optionIds.length];
        for (int i = 0; i < optionIds.length; i++)
        {
            options[i] = StringTable.getString(optionIds[i]);
        }

        var backButton = new SpriteButton(4872, screenWidth + screenWidth / 16, screenHeight / 2, false);
        addElement(backButton);

        int rowHeight = screenHeight / 16;

        // Content height reserves rowHeight*2+25 per option plus one extra row; with screenHeight
        // 480, rowHeight is 30 and 22 options give 23*85 = 1955.
        list = new ScrollBar((int) (screenWidth * 0.025F), (int) (screenHeight / 6), (int) (screenWidth * 0.95F), (int) (screenHeight * 0.7F), (rowHeight * 2 + 25) * (options.length + 1), true);
        int y = 0;

        for (int i = 0; i < options.length; i++)
        {
            // y is not advanced for a skipped option, so the next row takes its place.
            if (options[i] == null) continue; // Skip empty card

            var panel = new Panel(1, 0, y, (int) (screenWidth * 0.92F), rowHeight + 25);
            var option = new TextButton(0, 0, (int) (screenWidth * 0.92F), rowHeight + 25, 2, options[i], 2);
            // The press id is the option index i, which pollResult checks against
            // optionIds.length.
            option.setPressedColor(1, i);
            panel.addChild(option);

            list.addChild(panel);
            y += rowHeight * 2 + 25;
        }

        addElement(list);

        int some_message_state = 0;
        int exitId = 99;
        var ready = new StateButton(false, 4662, screenWidth, some_message_state);
        ready.setPressedColor(1, exitId);
        addElement(ready);
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        MusicPlayer.reseed();
        if (result >= 0 && result < optionIds.length)
        {
            // slot becomes start_index (the serviceTable entry) and result becomes end_index (the
            // text id); abortable true adds the confirm button.
            SceneManager.push(new ConfirmScreen(userId, userName, "", slot, result, true));
        }
        // Releasing key 4 exits just as button 99 does.
        if (result == 99 || KeyInput.isReleased(4))// Back?
        {
            state = -2;
            SceneManager.pop();
            return result;
        }

        return result;
    }
    /**
     * Consecutive string ids; index i is the same id CardItem.textFor(i) resolves, so card
     * captions match these options.
     */
    public static int[] optionIds = new int[]{
        3866624,
        3866625,
        3866626,
        3866627,
        3866628,
        3866629,
        3866630,
        3866631,
        3866632,
        3866633,
        3866634,
        3866635,
        3866636,
        3866637,
        3866638,
        3866639,
        3866640,
        3866641,
        3866642,
        3866643,
        3866644,
        3866645
    };

    @Override
    public void dispose() {}
}
