/*
 * Provides a settings screen with three volume sliders and up to four account and support buttons.
 * The constructor seeds each slider and a cached copy of its value from the `ServiceConfig`
 * levels, and shows or hides buttons according to the guest, `vibrateOn` and `locked` flags. Each
 * `pollResult` call compares the sliders with the cached copies, writes any change back to
 * `ServiceConfig` and sends it to the audio side, then acts on button codes 101 to 104 and on 99
 * or key 4 for back. `dispose` saves the settings once the screen is gone, so slider changes are
 * persisted only on disposal.
 */
package app.ui.hotel;

import app.economy.CommandQueue;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import app.economy.ServiceConfig;
import app.game.scene8.SoundtrackScene;
import c.a.a.a.http.UiHelper;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.Slider;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

/**
 * Settings screen with audio sliders and account and support buttons.
 */
public final class MainMenuScreen extends Screen2 {
    /** Sound volume slider. */
    private Slider sliderOne;
    /** Music volume slider. */
    private Slider sliderTwo;
    /** Voice volume slider. */
    private Slider sliderThree;

    /** Current sound volume value. */
    private int soundLevel;
    /** Current music volume value. */
    private int sliderValueA;
    /** Current voice volume value. */
    private int sliderValueB;

    /** Queue id for updating music volume. */
    private int sliderKeyA;
    /** Queue id for updating voice volume. */
    private int sliderKeyB;

    /** Button that opens the user info dialog. */
    private StateButton saveButton;
    /** Button for login or account management. */
    private StateButton loginButton;
    /** Button that opens the start prompt screen. */
    private StateButton mailButton;
    /** Button for contacting support via email. */
    private StateButton supportButton;

    /** RFID diagnostic screen. */
    private TextScreen rfidDialog;

    /**
     * Creates the menu UI and applies volume slider layout.
     * Start the main menu music and configure control buttons.
     */
    public MainMenuScreen() {
        // The menu track is switched and rewound before the panel is built.
        MusicPlayer.switchTrack(53, 0, true, true);
        MusicPlayer.rewind();
        super.initTitledPanel(StringTable.getString(327680));
        SpriteButton muc = new SpriteButton(4871, screenWidth + (screenWidth >> 4), screenHeight >> 1, false);
        super.addElement(muc);
        // The cached copies match the slider start values, so the first poll sends nothing until a
        // slider actually moves.
        soundLevel = ServiceConfig.levelHigh;
        sliderValueA = ServiceConfig.levelMid;
        sliderValueB = ServiceConfig.levelLow;
        // Shared x position of all three sliders: half the width less 121, for example (1280 >> 1)
        // - 121 = 519.
        int width = (screenWidth >> 1) - 121;
        // add sound level slider
        int sliderY1_height = (int) ((float) screenHeight * 0.23f) - 23;
        // Each label sits 36 pixels above its slider; with a height of 752, 0.23 * 752 truncates
        // to 172, less 23 gives a slider at 149 and a label at 113.
        super.addElement(new TextButton(0, sliderY1_height - 36, screenWidth, 36, 0, StringTable.getString(327689), 1));
        // The slider range is 0 to 256 in steps of 1; the same range is used for all three
        // sliders.
        sliderOne = new Slider(width, sliderY1_height, 0, 256, 1);
        sliderOne.setIcons(4956, 4957);
        sliderOne.setValue(ServiceConfig.levelHigh);
        super.addElement(sliderOne);
        // add music level slider
        int sliderY2_height = sliderY1_height + (screenHeight / 6);
        // Each slider is a sixth of the screen height below the previous one; for a height of 752
        // that is 125, placing this slider at 274.
        super.addElement(new TextButton(0, sliderY2_height - 36, screenWidth, 36, 0, StringTable.getString(327690), 1));
        sliderTwo = new Slider(width, sliderY2_height, 0, 256, 1);
        sliderTwo.setIcons(4954, 4955);
        sliderTwo.setValue(ServiceConfig.levelMid);
        super.addElement(sliderTwo);
        // add voice level slider
        int sliderY3_height = sliderY2_height + (screenHeight / 6);
        super.addElement(new TextButton(0, sliderY3_height - 36, screenWidth, 36, 0, StringTable.getString(327691), 1));
        sliderThree = new Slider(width, sliderY3_height, 0, 256, 1);
        sliderThree.setIcons(4952, 4953);
        sliderThree.setValue(ServiceConfig.levelLow);
        super.addElement(sliderThree);
        // button spacing depends on which buttons are shown
        int xx = screenWidth / 5;
        // Horizontal offset of the left and right buttons from the centre: a fifth of the width by
        // default and a quarter when a centre button is shown, for example 256 or 320 at a width
        // of 1280. Guests get 0, which puts the one remaining button in the middle.
        if (ServiceConfig.vibrateOn || ServiceConfig.locked) {
            xx = screenWidth / 4;
        }
        if (ServiceConfig.guest) {
            xx = 0;
        }
        // user info (case 101)
        saveButton = new StateButton(false, 4669, 4674, 4674, 4674, (screenWidth >> 1) - xx, (screenHeight << 2) / 5);
        // Code 101 opens the user id and RFID dialog in `pollResult`.
        saveButton.setPressedColor(1, 101);
        super.addElement(saveButton);

        // The login button is always built but added only for non-guests, so guests never see code
        // 102.
        loginButton = new StateButton(false, 4672, 4674, 4674, 4674, (screenWidth >> 1) + xx, (screenHeight << 2) / 5);
        loginButton.setPressedColor(1, 102);
        if (!ServiceConfig.guest)
            super.addElement(loginButton);

        // The mail and support buttons both use the centre slot, and each is added only when its
        // flag is set.
        mailButton = new StateButton(false, 4671, 4674, 4674, 4674, screenWidth >> 1, (screenHeight << 2) / 5);
        mailButton.setPressedColor(1, 103);
        if (ServiceConfig.vibrateOn)
            super.addElement(mailButton);

        supportButton = new StateButton(false, 4675, 4674, 4674, 4674, screenWidth >> 1, (screenHeight << 2) / 5);
        supportButton.setPressedColor(1, 104);
        if (ServiceConfig.locked)
            super.addElement(supportButton);

        // back button (case 99)
        StateButton x2 = new StateButton(false, 4662, screenWidth, 0);
        x2.setPressedColor(1, 99);
        super.addElement(x2);
    }

    @Override
    /** Applies slider changes and handles menu actions. */
    public final int pollResult() {
        int state = super.pollResult();
        // The slider values are read each poll and compared with the cached copies, so only
        // changes trigger audio updates.
        int slider_one = sliderOne.value;
        int slider_two = sliderTwo.value;
        int slider_three = sliderThree.value;
        if (soundLevel != slider_one) {
            soundLevel = slider_one;
            ServiceConfig.levelHigh = soundLevel;
            CommandQueue.adjustLevel(soundLevel);
            // The sound level is passed to the soundtrack scaled by 256, so a slider value of 128
            // becomes 32768.
            SoundtrackScene.setVolume(soundLevel << 8);
        }
        if (sliderValueA != slider_two) {
            sliderValueA = slider_two;
            ServiceConfig.levelMid = sliderValueA;
            // If page 552 is not playing, a new command is queued and its key kept; otherwise the
            // existing entry is retimed by that kept key with the new level.
            if (!CommandQueue.isPlayingPage(552)) {
                sliderKeyA = CommandQueue.enqueueCommand(552, CommandQueue.defaultLevel, ServiceConfig.levelMid);
            } else {
                CommandQueue.enqueueTimed(sliderKeyA, ServiceConfig.levelMid);
            }
        }
        if (sliderValueB != slider_three) {
            sliderValueB = slider_three;
            ServiceConfig.levelLow = sliderValueB;
            // The same pattern as the music slider, using page 1333 and its own kept key.
            if (!CommandQueue.isPlayingPage(1333)) {
                sliderKeyB = CommandQueue.enqueueCommand(1333, CommandQueue.defaultLevel, ServiceConfig.levelLow);
            } else {
                CommandQueue.enqueueTimed(sliderKeyB, ServiceConfig.levelLow);
            }
        }

        if (sliderValueB != sliderThree.value) {
            sliderValueB = sliderThree.value;
            ServiceConfig.levelLow = sliderValueB;
        }
        if (state == 103) {
            SceneManager.push(new StartPromptScreen());
        }
        if (state == 104) {
            // The mail body is URL-encoded text, with `%0A` as line breaks, followed by the user
            // id, name, phone and email from the service table.
            String email_prefix_message = "Hi Support,%0A%0A" + "<Please describe your issue here>%0A" + "%0A%0A%0A";
            // list users config
            email_prefix_message += "UserId: " + ServiceConfig.serviceTable.userId + "%0A";
            email_prefix_message += "LanguageId: 4%0A";
            email_prefix_message += "Version: 30%0A";
            email_prefix_message += "Device: Google/Studio-Android_Landscape_1280x752%0A";
            email_prefix_message += "UserName: " + ServiceConfig.serviceTable.userName + "%0A";
            email_prefix_message += "UserPhone: " + ServiceConfig.serviceTable.userPhone + "%0A";
            email_prefix_message += "UserEmail: " + ServiceConfig.serviceTable.userEmail + "%0A";
            // The mail link is handed to the UI thread to open.
            UiHelper.openUrlOnUiThread("mailto:support@studio.example?subject=Starhotel support&body=" + email_prefix_message);
        }
        // show user id and RFID info
        if (state == 101) {
            // The dialog text is the string-table text followed by one line each for the user id,
            // `authToken` and `deviceId`.
            String creditsText = StringTable.getString(393216);
            String userId = "\nUserId: " + ServiceConfig.serviceTable.userId;
            String rfid1 = "\nRFID1: " + ServiceConfig.authToken;
            String rfid2 = "\nRFID2: " + ServiceConfig.deviceId;
            creditsText += userId + rfid1 + rfid2;
            this.rfidDialog = new TextScreen(StringTable.getString(327687), creditsText);
            SceneManager.push(this.rfidDialog);
        }
        if (state == 102) {
            // Without a stored email the account screen opens empty; otherwise it is prefilled
            // with the current email, password and name.
            if (ServiceConfig.serviceTable.currentAccount.email == null) {
                SceneManager.push(new AccountScreen(null, null, null, false));
            } else {
                SceneManager.push(new AccountScreen(ServiceConfig.serviceTable.currentAccount.email, ServiceConfig.serviceTable.currentAccount.password, ServiceConfig.serviceTable.currentAccount.name, false));
            }
        }
        // Back is handled after the other actions, so a screen pushed in the same poll is followed
        // by this pop.
        if (state == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        return state;
    }

    @Override
    /** Persists settings when the menu is disposed. */
    public final void dispose() {
        // Writes the levels that `pollResult` stored in `ServiceConfig`.
        SaveData.writeSettings();
    }
}
