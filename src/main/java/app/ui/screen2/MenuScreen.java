/*
 * Shows a titled, scrollable text body with three corner sprites and one more sprite placed after
 * the text, and starts a playlist when built. handleInput maps action 98 to setting paused and
 * popping, 99 to popping, and 100 to opening an address read from the string table; the released
 * key 4 also pops. active3 and paused are public and stay readable after the screen closes: paused
 * is set only on 98, while active3 is cleared on every pop path.
 */
package app.ui.screen2;

import app.currency.tracking.ServiceConfig;
import app.net.http.UrlLauncher;
import app.render.TextLayout;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.input.KeyInput;
import app.util.StringTable;
import app.currency.tracking.MusicPlayer;
import app.ui.widget.ScrollPanel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;

public final class MenuScreen extends Screen {
    public MenuScreen() {
        // The static sizes are halved at most once per class load, because initialized stays true
        // afterwards. With pendingSync set, the first screen turns 80 by 30 into 40 by 15 and
        // later screens leave them as they are.
        if (!initialized) {
            initialized = true;
            if (ServiceConfig.pendingSync) {
                buttonWidth /= 2;
                buttonHeight /= 2;
            }
        }
        this.paused = false;
        this.active3 = true;
        this.pendingScreen = null;
        MusicPlayer.restoreAndStart(encodedIds.length, encodedIds, 13, 0, 3);
        this.initWithTitle(StringTable.getString(1245218));
        TowerSprite closeSprite = new TowerSprite(false, 4662, this.contentWidth, 0);
        closeSprite.setColor(1, 99);
        addElement(closeSprite);
        TowerSprite leftSprite = new TowerSprite(false, 4662, 0, this.contentHeight);
        leftSprite.setColor(1, 99);
        addElement(leftSprite);
        TowerSprite rightSprite = new TowerSprite(false, 4678, this.contentWidth, this.contentHeight);
        rightSprite.setColor(1, 98);
        addElement(rightSprite);
        int listWidth = this.contentWidth - 16;
        // The height is 18 pixels per wrapped line at listWidth, so text that breaks into 5 lines
        // gives 90.
        int listHeight = TextLayout.computeLineBreaks(listWidth, StringTable.getString(1245221), 1).length * 18;
        // The panel starts 36 below the top and scrolls over contentHeight/4 plus the text height,
        // which leaves room for the sprite placed after the text. With contentHeight 200 and 90 of
        // text that comes to 140.
        this.listPanel = new ScrollPanel(0, 36, this.contentWidth, this.contentHeight - 36, (this.contentHeight / 4) + listHeight, true);
        addElement(this.listPanel);
        this.listPanel.addChild(new TextButton(8, 0, listWidth, listHeight, 0, StringTable.getString(1245221), 1));
        // Placed 18 below the text and centred on the list width, so with 90 of text it sits at y
        // 108.
        TowerSprite backSprite = new TowerSprite(false, 4686, -1, 4686, -1, listWidth / 2, listHeight + 18);
        backSprite.setColor(1, 100);
        this.listPanel.addChild(backSprite);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();
        MusicPlayer.initRandom();
        // Actions 98 and 99 already pop in the switch below, so the back key is ignored on that
        // frame to avoid a second pop.
        if (action != 98 && action != 99 && KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
            this.active3 = false;
        }
        switch (action) {
            case 98:
                // paused sets this exit apart from the 99 and back-key exits, which leave it
                // false.
                this.paused = true;
                this.active3 = false;
                ScreenManager.pop();
                break;
            case 99:
                ScreenManager.pop();
                this.active3 = false;
                break;
            case 100:
                UrlLauncher.openUrl(StringTable.getString(1245222));
                break;
        }
        return action;
    }

    private static short[] encodedIds;

    private static int buttonHeight;

    private static int buttonWidth;

    private static boolean initialized;

    public boolean active3;

    public boolean paused;

    private ScrollPanel listPanel;

    private CodeEntryScreen pendingScreen;

    static {
        buttonWidth = 80;
        buttonHeight = 30;
        encodedIds = new short[]{13137, 14577, 14578, 14579, 14580, 14581, 14582, 14583, 14584, 14585, 14586, 14587, 14588, 13136};
        initialized = false;
    }
}
