/*
 * Builds one card in the received-postcard list. The constructor reads the reward counts of
 * serviceTable entry reward_type into fields. It lays out a Panel with the truncated message, a
 * reward sprite and a ranking button, plus a badge and coin count for new cards and a claim button
 * for cards not from selfType. Sizes come from static fields that initScale halves once when
 * ServiceConfig.paused is set, and getCardWidth/getCardHeight apply the same scaling for list
 * layout. update turns press ids 110, 112 and 114 into scene changes.
 */
package app.scene.mail;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.ServiceConfig;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

/**
 * A selectable card.
 */
public final class CardItem extends Widget
{
    /**
     * Not final because initScale halves these once, e.g. 640x192 becomes 320x96 and padding 16
     * becomes 8.
     */
    private static int cardWidth = 640;
    private static int cardHeight = 192;
    public static int padding = 16;
    /**
     * Guards initScale so the halving happens at most once per process; without it every card or
     * size query would halve the sizes again.
     */
    private static boolean initialized = false;

    @SuppressWarnings("all")
    protected int kind;

    /**
     * Passed to ConfirmScreen as its end_index when id 114 is handled in update.
     */
    private int stampId;

    @SuppressWarnings("all")
    protected int count;

    @SuppressWarnings("all")
    protected int bonus;

    @SuppressWarnings("all")
    protected int mark;

    @SuppressWarnings("all")
    protected int colorIndex;

    @SuppressWarnings("all")
    protected int points;

    @SuppressWarnings("all")
    protected int level;

    @SuppressWarnings("all")
    protected int itemType;

    @SuppressWarnings("all")
    protected String caption;

    @SuppressWarnings("all")
    protected String description;

    /**
     * reward_type indexes serviceTable.entries directly, so it must be within that array's bounds;
     * stamp picks the caption through textFor; new$ adds the badge and coin count.
     */
    public CardItem(int x, int y, int kind, String message, int stamp, int reward_type, boolean new$)
    {
        super(0, y);
        // Must run before setWidth/setHeight so the card takes the scaled size.
        initScale();
        setWidth(cardWidth);
        setHeight(cardHeight);

        int score = ServiceConfig.serviceTable.entries[reward_type].rubyCount;
        int level = ServiceConfig.serviceTable.entries[reward_type].sapphireCount;
        int reward = ServiceConfig.serviceTable.entries[reward_type].crownCount;

        int count = ServiceConfig.serviceTable.entries[reward_type].mark;
        int coins = ServiceConfig.serviceTable.entries[reward_type].points;
        int hearts = ServiceConfig.serviceTable.entries[reward_type].bonus;

        this.kind = kind;
        this.stampId = stamp;
        var panel = new Panel(1, 0, 0, cardWidth, cardHeight);


        // The fields take entry values under other names: count gets sapphireCount, bonus gets
        // points, mark gets mark, colorIndex gets rubyCount, points gets crownCount and level gets
        // the entry's bonus.
        this.count = level;
        bonus = coins;
        mark = count;
        colorIndex = score;
        points = reward;
        this.level = hearts;
        itemType = reward_type;


        caption = textFor(stamp);
        // Truncated to 80% of the card width on one line (512 px at full size); this text is also
        // what RankingScene and ConfirmScreen receive.
        description = HudText.truncate(message, (int) (cardWidth * 0.8F), 1);

        int green = 1;

        String text = StringTable.getString(3801096) + "\n" + description;
        // At full size the text starts at x 384, y 13 (192*0.07 truncated) with width 256.
        var textButton = new TextButton((int) (cardWidth * 0.6F), (int) (cardHeight * 0.07F), (int) (cardWidth * 0.4F), 105, 0, text, green);
        textButton.centered = false;
        textButton.shadow = false;
        panel.addChild(textButton);


        int x1 = (int) (cardWidth * 0.05F);
        int y1 = (int) (cardHeight * 0.15F);
        SpritePlayer picture;
        // Reward types past the end of RankingScene.entryItemIds fall back to sprite 14544.
        if (reward_type < RankingScene.entryItemIds.length)
        {
            picture = new SpritePlayer(RankingScene.entryItemIds[reward_type]);
        }
        else
        {
            picture = new SpritePlayer((short) 14544);
        }
        picture.setFromPacked(4734);

        // At full size x1 is 32 + 143 = 175 and y1 is 28, so the marker sits at (175, 97).
        x1 += 143;
        TargetMarker picture2;
        picture2 = new TargetMarker(picture, x1, y1 + 69);
        picture2.scale = 29491;
        int exitId = 114;
        picture2.setPressedColor(1, exitId);

        panel.addChild(picture2);

        // Anchored at (cardWidth, cardHeight), the card's bottom-right corner.
        if (new$) panel.addChild(new TargetMarker(new SpritePlayer((short) 14568), cardWidth, cardHeight));

        int exitId2 = 4733;
        var parlorButton = new SpriteButton(exitId2, (int) (cardWidth * 0.56F), y1);
        int exitId3 = 114;
        parlorButton.setPressedColor(1, exitId3);

        if (new$)
        {
            SpritePlayer buttonPicture = new SpritePlayer((short) 12913);
            TargetMarker picture3 = new TargetMarker(buttonPicture, 241, y1 + 28);
            picture3.scale = 52428;
            panel.addChild(picture3);

            final int textButtonWidth = (int) (cardWidth * 0.4F);
            final int textButtonHeight = (int) (cardHeight * 0.2F);
            // The y1 += 8 in the argument also changes y1, to 36 at full size; the number shown is
            // the entry's points value.
            TextButton textButton2 = new TextButton(241, (y1 += 8), textButtonWidth, textButtonHeight, 0, "" + coins, 2);
            textButton2.shadow = false;
            textButton2.centered = false;
            panel.addChild(textButton2);


        }


        boolean shadow = false;

        StateButton ready = new StateButton(shadow, 4675, -1, 4675, -1, (int) (cardWidth * 0.5F), (int) (cardHeight * 0.42F));

        int readyId = 110;
        ready.setPressedColor(1, readyId);

        panel.addChild(ready);


        // Messages whose kind equals selfType get no claim button (id 112).
        if (kind != ServiceConfig.serviceTable.selfType)
        {
            boolean shadow1 = false;

            int some_message_state = -1;
            int backId = 4668;
            StateButton back = new StateButton(shadow1, backId, some_message_state, backId, -1, (int) (cardWidth * 0.5F), (int) (cardHeight * 0.75F));

            int exitId1 = 112;
            back.setPressedColor(1, exitId1);

            panel.addChild(back);

        }

        addChild(panel);
    }

    /**
     * Ids 0 to 21 map to consecutive strings from 3866624, matching ChoiceScreen.optionIds, e.g. 3
     * gives 3866627; 22 and above give 3801100.
     */
    public static String textFor(int id)
    {
        return id < 22 ? StringTable.getString(3866624 + id) : StringTable.getString(3801100);
    }

    @SuppressWarnings("all")
    private static void initScale()
    {
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.paused) // Low-resolution scale?
            {
                cardWidth /= 2;
                cardHeight /= 2;
                padding /= 2;
            }
        }
    }

    /**
     * Calls initScale so layout code that runs before any card exists still gets the scaled size.
     */
    public static int getCardWidth()
    {
        initScale();
        return CardItem.cardWidth;
    }

    @SuppressWarnings("all")
    public static int getCardHeight()
    {
        initScale();
        return CardItem.cardHeight;
    }

    @Override
    @SuppressWarnings("all")
    public int update()
    {
        int id;
        switch (id = super.update())
        {
            case 110: // Check ranking
                // Passes the truncated message text, not the full message.
                SceneManager.push(new RankingScene(kind, description));
                break;

            case 112: // Claim reward
                NetworkUtils.claimReward(kind);
                // After claiming, every scene is popped until the stack is empty.
                while (!SceneManager.isEmpty())
                {
                    SceneManager.pop();
                }
                break;

            case 114: // Send postcard
                // userName null and abortable false give ConfirmScreen a message-based title and
                // no confirm button.
                SceneManager.push(new ConfirmScreen(kind, null, description, itemType, stampId, false));
                break;


        }

        // The id is returned unchanged so the caller also sees the press.
        return id;
    }
}
