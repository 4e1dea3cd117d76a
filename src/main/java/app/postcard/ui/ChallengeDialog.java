/*
 * Shows one postcard, its image and stage name. Depending on previewStage, it either asks to send
 * the postcard to a named user after checking the player's currencies, or opens PostcardSendScene.
 * The constructor writes the message's costs and payouts into public static fields and builds the
 * sprites. In preview mode it also adds a send button that reports 998, and every dialog gets a
 * back button that reports 999. handleInput acts on button codes until a send is confirmed;
 * onChoice reacts to answers from the dialogs this screen raised. After a confirmed send, the next
 * handleInput pops the whole screen stack.
 */
package app.postcard.ui;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.ServiceConfig;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.screen2.ShopScreen;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class ChallengeDialog extends Screen {
    /**
     * Each new dialog overwrites these statics with its own message's values. ASSET_MESSAGE_COUNT,
     * ASSET_HEIGHT and ASSET_HERO_WIDTH hold the crown, ruby and sapphire costs; labelWidth,
     * labelHeight and ASSET_ALT hold the crown, ruby and sapphire payouts.
     */
    public static int ASSET_MESSAGE_COUNT;
    public static int ASSET_HEIGHT;
    public static int ASSET_HERO_WIDTH;
    public static int labelWidth;
    public static int labelHeight;
    public static int ASSET_ALT;
    private int levelIndex = -1;
    private int stageIndex = -1;
    private boolean confirmed = false;
    private int input_previewStage;
    private String input_userName;
    private boolean showHint;
    private String message;
    private String title;
    private int level;
    private boolean isPreview;

    /**
     * level indexes messageTable and selects the postcard frame set. stage is only used to look up
     * the stage name through CardView.stageName.
     */
    public ChallengeDialog(int previewStage, String userName, String message, int level, int stage, boolean isPreview) {
        this.input_previewStage = previewStage;
        this.input_userName = userName;
        this.levelIndex = level;
        this.stageIndex = stage;
        String levelName = CardView.stageName(stage);
        // Preview mode uses a fixed title string. Otherwise the title is the message text followed
        // by a colon.
        if (isPreview) {
            super.initWithTitle(StringTable.getString(3801089));
        } else {
            super.initWithTitle(message + ":");
        }
        this.showHint = false;
        this.message = message;
        this.title = levelName;
        this.level = level;
        this.isPreview = isPreview;
        ASSET_HEIGHT = ServiceConfig.dataSet.messageTable[this.level].rubyCost;
        ASSET_MESSAGE_COUNT = ServiceConfig.dataSet.messageTable[this.level].crownCost;
        ASSET_HERO_WIDTH = ServiceConfig.dataSet.messageTable[this.level].sapphireCost;
        ASSET_ALT = ServiceConfig.dataSet.messageTable[this.level].sapphirePayout;
        labelHeight = ServiceConfig.dataSet.messageTable[this.level].rubyPayout;
        labelWidth = ServiceConfig.dataSet.messageTable[this.level].crownPayout;
        AnimatedActor levelSheet = new AnimatedActor(PostcardMenuScene.postcardIds);
        // The frame set comes from the same index used for the messageTable lookups above.
        levelSheet.switchFrameSet(this.level);
        levelSheet.setTransform(4734);
        ObjectSprite levelObj = new ObjectSprite(levelSheet, (int)(super.contentWidth*0.5f), (int)(super.contentHeight*0.55f));
        this.addElement(levelObj);
        TextButton titleLabel = new TextButton((int) (super.contentWidth * 0.12f), (int) (super.contentHeight * 0.4f), 256, 128, 0, this.title, 1);
        this.addElement(titleLabel);
        // Only preview dialogs get the send button; other dialogs can only go back.
        if (this.isPreview) {
            TowerSprite overlay = new TowerSprite(false, 4675, super.contentWidth, super.contentHeight);
            overlay.setColor(1, 998);
            this.addElement(overlay);
        }
        if (!this.isPreview) {
            // This is the same switchTrack, setChannelParam, stopAll sequence the other postcard
            // screens use, here with parameter 7.
            MusicPlayer.switchTrack(43, 0, true, true);
            MusicPlayer.setChannelParam(0, 7);
            MusicPlayer.stopAll();
        }
        TowerSprite backBtn = new TowerSprite(false, 4662, super.contentWidth, 0);
        backBtn.setColor(1, 999);
        this.addElement(backBtn);
    }

    @Override
    public final int handleInput() {
        int result = super.handleInput();
        MusicPlayer.initRandom();
        // Once a send is confirmed, the else branch runs instead, and the next input pass clears
        // the screen stack.
        if (!this.confirmed) {
            // Releasing key 4 closes the screen unless the back button already fired in this pass,
            // which would pop twice. result is zeroed so the switch below does nothing.
            if ((result != 999) && (KeyInput.isKeyReleased(4))) {
                this.close();
                ScreenManager.pop();
                result = 0;
            }

            switch (result) {
                case 998: {
                    // A positive previewStage means there is a recipient. Zero or a negative value
                    // opens PostcardSendScene instead.
                    if (this.input_previewStage > 0) {
                        int crownPrice = ServiceConfig.dataSet.messageTable[this.level].crownCost;
                        int rubyPrice = ServiceConfig.dataSet.messageTable[this.level].rubyCost;
                        int sapphirePrice = ServiceConfig.dataSet.messageTable[this.level].sapphireCost;
                        // The checks run in the order sapphire, ruby, crown, and only the first
                        // shortage is shown. Sapphire and ruby shortages use choice 105; a crown
                        // shortage uses 106.
                        if (sapphirePrice > ServiceConfig.dataSet.currentSapphires) {
                            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 105, -1, -1));
                            break;
                        } else if (rubyPrice > ServiceConfig.dataSet.currentRubies) {
                            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 105, -1, -1));
                            break;
                        } else if (crownPrice > ServiceConfig.dataSet.currentCrowns) {
                            ScreenManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 106, -1, -1));
                            break;
                        }

                        // Accepting this dialog sends choice 104 to onChoice. The dialog is handed
                        // the recipient's previewStage through setChoice.
                        Dialog confirmDialog = new Dialog("", StringTable.getString(3801095) + this.input_userName + " ?", 4678, 104, 4677, 3);
                        confirmDialog.setChoice(this.input_previewStage);
                        ScreenManager.peek().showDialog(confirmDialog);
                        MusicPlayer.switchTrack(43, 0, true, true);
                        MusicPlayer.setChannelParam(0, 3);
                        MusicPlayer.stopAll();
                    } else {
                        ScreenManager.push(new PostcardSendScene(this.levelIndex, this.stageIndex));
                    }
                    break;
                }
                case 999: {
                    this.close();
                    ScreenManager.pop();
                    break;
                }
            }
        } else {
            // close only drops the text fields. The loop then pops every screen, this one
            // included.
            this.close();
            while (!ScreenManager.isEmpty()) {
                ScreenManager.pop();
            }

            result = 0;
        }

        return result;
    }

    @Override
    protected final void onChoice(int choice) {
        super.onChoice(choice);
        switch (choice) {
            case 104: {
                // The postcard goes to previewStage with this level and stage. Setting confirmed
                // makes the next handleInput clear the stack.
                PostcardSendScene.sendPostcard(this.input_previewStage, this.levelIndex, this.stageIndex);
                this.confirmed = true;
                break;
            }
            case 105:
            case 106: {
                // After a currency shortage, a player who is not logged in goes to the shop;
                // otherwise only the top screen is popped.
                if (!ServiceConfig.loggedIn) {
                    ScreenManager.push(new ShopScreen());
                } else {
                    ScreenManager.pop();
                }
                break;
            }
        }
    }

    @Override
    public final void close() {
        // This only releases the strings and does not remove the screen, so callers pop it
        // themselves.
        this.message = null;
        this.title = null;
    }
}
