/*
 * Builds one fixed-size card widget for a received postcard message. It copies that message's cost
 * and payout figures from the shared message table, then lays out a title, a postcard frame
 * sprite, an optional marker with score text, and action buttons inside one panel. Card size and
 * the public SPACING are static and are halved once, on first use, when ServiceConfig.pendingSync
 * is set. The constructor and both static size getters call initScale first, so every caller sees
 * the same sizes. update turns the button codes reported by the base widget into navigation: the
 * postcard menu, an exit through EventLog that empties the screen stack, or a ChallengeDialog.
 */
package app.postcard.ui;

import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.sprite.AnimatedActor;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import app.util.StringTable;

public final class CardView extends Widget {
    /**
     * Base card size. initScale may halve it, so outside code reads it through getWidth2 and
     * getHeight2.
     */
    private static int cardWidth = 640;
    private static int cardHeight = 192;
    public static int SPACING = 16;
    private static boolean scaled = false;
    protected int stageId;
    private int levelIndex;
    protected int rank;
    protected int score;
    protected int bonus;
    protected int count;
    protected int value;
    protected int extra;
    protected int index;
    protected String labelLevel;
    protected String wrappedName;

    private static void initScale() {
        if (scaled) {
            return;
        }
        // The flag is set before pendingSync is checked. If pendingSync is false on the first
        // call, the sizes stay full even if it becomes true later.
        scaled = true;
        if (!ServiceConfig.pendingSync) {
            return;
        }
        // Integer halving: 640x192 with spacing 16 becomes 320x96 with spacing 8.
        cardWidth /= 2;
        cardHeight /= 2;
        SPACING /= 2;
    }

    public CardView(int posX, int posY, int stageId, String name, int levelIndex, int index, boolean unlocked) {
        // posX is not used, so the card always sits at x 0 in its parent. ResultScreen passes the
        // row index times the card height as posY.
        super(0, posY);
        // This must run before setWidth/setHeight so the widget takes the scaled size.
        CardView.initScale();
        this.setWidth(cardWidth);
        this.setHeight(cardHeight);
        // index is used directly into messageTable, so it must be in bounds. The field names do
        // not follow the currencies: count is the crown cost, rank the ruby cost, value the
        // sapphire cost, bonus the crown payout, score the ruby payout and extra the sapphire
        // payout.
        int count = ServiceConfig.dataSet.messageTable[index].crownCost;
        int rank = ServiceConfig.dataSet.messageTable[index].rubyCost;
        int value = ServiceConfig.dataSet.messageTable[index].sapphireCost;
        int bonus = ServiceConfig.dataSet.messageTable[index].crownPayout;
        int score = ServiceConfig.dataSet.messageTable[index].rubyPayout;
        int extra = ServiceConfig.dataSet.messageTable[index].sapphirePayout;
        this.stageId = stageId;
        this.levelIndex = levelIndex;
        Panel panelContainer = new Panel(1, 0, 0, cardWidth, cardHeight);
        this.rank = rank;
        this.score = score;
        this.bonus = bonus;
        this.count = count;
        this.value = value;
        this.extra = extra;
        this.index = index;
        this.labelLevel = CardView.stageName(levelIndex);
        // The name is cut to fit 80% of the card width on one line. update passes this shortened
        // form on to the screens it opens.
        this.wrappedName = TextDraw.truncate(name, (int) (cardWidth * 0.8f), 1);
        // The label starts 60% across and is 40% wide, so on a 640-wide card it spans x 384 to
        // 640.
        TextButton label = new TextButton((int)(cardWidth * 0.6f), (int)(cardHeight * 0.07f), (int)(cardWidth * 0.4f), 51, 0, StringTable.getString(3801096) + "\n" + this.wrappedName, 1);
        label.multiline = false;
        label.shadow = false;
        panelContainer.addChild(label);
        int x = (int)(cardWidth * 0.05f);
        int y = (int)(cardHeight * 0.15f);
        AnimatedActor frameActor;
        // An index past the end of postcardIds falls back to a fixed actor instead of throwing.
        if (index < PostcardMenuScene.postcardIds.length) {
            frameActor = new AnimatedActor(PostcardMenuScene.postcardIds[index]);
        } else {
            frameActor = new AnimatedActor((short)14544);
        }
        frameActor.setTransform(4734);
        // The frame sits 71 pixels right of the 5% margin: 32 + 71 = 103 on a full-size card. This
        // offset is not scaled.
        x += 71;
        ObjectSprite frame = new ObjectSprite(frameActor, x, y + 34);
        frame.scale = 29491;
        // Tapping the frame reports code 114, which update turns into a ChallengeDialog.
        frame.setColor(1, 114);
        panelContainer.addChild(frame);
        if (unlocked) {
            AnimatedActor starActor = new AnimatedActor((short)14568);
            // The marker is placed at the card's bottom-right corner coordinates.
            ObjectSprite star = new ObjectSprite(starActor, cardWidth, cardHeight);
            panelContainer.addChild(star);
        }
        Icon icon = new Icon(4733, (int)(cardWidth * 0.56f), y);
        icon.setColor(1, 114);
        if (unlocked) {
            AnimatedActor scoreActor = new AnimatedActor((short)12913);
            ObjectSprite scoreSprite = new ObjectSprite(scoreActor, 120, y + 14);
            scoreSprite.scale = 52428;
            panelContainer.addChild(scoreSprite);
            // y += 4 moves the text 4 pixels below the score sprite's row. The number shown is the
            // ruby payout.
            TextButton scoreText = new TextButton(120, y += 4, (int)(cardWidth * 0.4f), (int)(cardHeight * 0.2f), 0, "" + score, 2);
            scoreText.shadow = false;
            scoreText.multiline = false;
            panelContainer.addChild(scoreText);
        }
        // This button reports code 110, which update turns into the postcard menu.
        TowerSprite btnA = new TowerSprite(false, 4675, -1, 4675, -1, (int)(cardWidth * 0.5f), (int)(cardHeight * 0.42f));
        btnA.setColor(1, 110);
        panelContainer.addChild(btnA);
        // Only a card whose stageId differs from the current user's id gets the code-112 exit
        // button.
        if (stageId != ServiceConfig.dataSet.userId) {
            TowerSprite btnB = new TowerSprite(false, 4668, -1, 4668, -1, (int)(cardWidth * 0.5f), (int)(cardHeight * 0.75f));
            btnB.setColor(1, 112);
            panelContainer.addChild(btnB);
        }
        this.addChild(panelContainer);
    }

    /**
     * initScale runs here too, so ResultScreen gets scaled sizes before any card has been built.
     */
    public static int getWidth2() {
        CardView.initScale();
        return cardWidth;
    }

    public static int getHeight2() {
        CardView.initScale();
        return cardHeight;
    }

    public static String stageName(int levelIndex) {
        // Indices below 22 read consecutive string ids from a base: 3 reads the base plus 3.
        // Indices of 22 or more all share one fallback string.
        return levelIndex < 22 ? StringTable.getString(3866624 + levelIndex) : StringTable.getString(3801100);
    }

    @Override
    public final int update() {
        // Only codes 110, 112 and 114 trigger navigation. The code is returned unchanged in every
        // case.
        int result = super.update();
        switch (result) {
            case 110: {
                ScreenManager.push(new PostcardMenuScene(this.stageId, this.wrappedName));
                break;
            }
            case 112: {
                // The exit request for this card's stageId is sent before every screen is popped.
                EventLog.requestExit(this.stageId);
                while (!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }
                break;
            }
            case 114: {
                // Argument order matters here: index becomes the dialog's level and levelIndex its
                // stage. A null user name and isPreview false give a title of the card name plus a
                // colon.
                ScreenManager.push(new ChallengeDialog(this.stageId, null, this.wrappedName, this.index, this.levelIndex, false));
                break;
            }
        }
        return result;
    }
}
