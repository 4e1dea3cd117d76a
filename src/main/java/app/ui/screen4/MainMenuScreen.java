/*
 * Settings screen with three volume sliders and a row of action cards; which cards appear depends
 * on GameState flags. The sliders start from GameState.thumbWidth, thumbHeight and
 * defaultDuration. Each frame handleInput compares every slider with a cached copy and writes only
 * changed values back to GameState and on to the audio code. The second and third values go
 * through ActionQueue, where repeated moves update one pending action instead of queueing more.
 * The cards open a confirmation screen, a support mail, an info dialog or the account screen, and
 * dispose calls SaveStorage.save.
 */
package app.ui.screen4;

import app.core.state.ActionQueue;
import app.core.state.GameState;
import app.core.state.MusicSequencer;
import app.core.state.SaveStorage;
import app.evtanex.StringTable;
import app.game.screen2.LevelThemeScreen;
import app.input3.KeyState;
import app.net.UrlLauncher;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Slider;

public final class MainMenuScreen extends Screen
{
    private TextScreen rfidDialog;
    private int rfid1Handle;
    private int rfid2Handle;
    private int musicVolume;
    private int effectsVolume;
    private int voiceVolume;
    private Slider musicSlider;
    private Slider effectsSlider;
    private Slider voiceSlider;
    private AnimatedCard rfidButton;
    private AnimatedCard profileButton;
    private AnimatedCard feedbackButton;
    private AnimatedCard supportButton;

    public MainMenuScreen()
    {
        MusicSequencer.switchTrack(53, 0, true, true);
        MusicSequencer.stopMusic();
        initLayoutWithTitle(StringTable.getString(327680));
        addElement(new ImageButton(4871, designWidth + designWidth / 16, designHeight / 2, false));
        // These cached copies let handleInput detect slider movement; they start equal to the
        // slider values, so nothing is sent on the first frame.
        musicVolume = GameState.thumbWidth;
        effectsVolume = GameState.thumbHeight;
        voiceVolume = GameState.defaultDuration;

        // Sound volume sliders
        int sliderX = designWidth / 2 - 121;
        // Rows are a sixth of the screen apart, with each label 36 pixels above its slider: at a
        // height of 540 the sliders sit at y 101, 191 and 281.
        int firstRowY = (int)(designHeight * 0.23F) - 23;

        // Music volume
        addElement(new LabelButton(0, firstRowY - 36, designWidth, 36, 0, StringTable.getString(327689), 1));
        musicSlider = new Slider(sliderX, firstRowY, 0, 256, 1);
        musicSlider.setIcons(4956, 4957);
        musicSlider.setValue(GameState.thumbWidth);
        addElement(musicSlider);

        // Effects volume
        int secondRowY = firstRowY + designHeight / 6;
        addElement(new LabelButton(0, secondRowY - 36, designWidth, 36, 0, StringTable.getString(327690), 1));
        effectsSlider = new Slider(sliderX, secondRowY, 0, 256, 1);
        effectsSlider.setIcons(4954, 4955);
        effectsSlider.setValue(GameState.thumbHeight);
        addElement(effectsSlider);

        // Voice volume
        int thirdRowY = secondRowY + designHeight / 6;
        addElement(new LabelButton(0, thirdRowY - 36, designWidth, 36, 0, StringTable.getString(327691), 1));
        voiceSlider = new Slider(sliderX, thirdRowY, 0, 256, 1);
        voiceSlider.setIcons(4952, 4953);
        voiceSlider.setValue( GameState.defaultDuration);
        addElement(voiceSlider);

        // Bottom action buttons
        int buttonOffset = designWidth / 5; // spacing between buttons
        // Order matters: vibrationOn is checked last and sets the offset to 0, so the RFID card
        // alone takes the centre, because the profile card is then not added. Otherwise the wider
        // quarter spacing applies whenever a centre card, feedback or support, is shown.
        if(GameState.soundMuted || GameState.notificationsOn)
        {
            buttonOffset = designWidth / 4;
        }

        if(GameState.vibrationOn)
        {
            buttonOffset = 0;
        }

        // RFID button
        rfidButton = new AnimatedCard(false, 4669, 4674, 4674, 4674,
            designWidth / 2 - buttonOffset, designHeight * 4 / 5);
        rfidButton.setColor(1, 101);
        addElement(rfidButton);

        // Profile button
        profileButton = new AnimatedCard(false, 4672, 4674, 4674, 4674,
            designWidth / 2 + buttonOffset, designHeight * 4 / 5);
        profileButton.setColor(1, 102);
        if(!GameState.vibrationOn)
        {
            addElement(profileButton);
        }

        // Feedback button (visible if sound muted)
        feedbackButton = new AnimatedCard(false, 4671, 4674, 4674, 4674, designWidth / 2, designHeight * 4 / 5);
        feedbackButton.setColor(1, 103);
        if(GameState.soundMuted)
        {
            addElement(feedbackButton);
        }

        // Support button
        supportButton = new AnimatedCard(false, 4675, 4674, 4674, 4674, designWidth / 2, designHeight * 4 / 5);
        supportButton.setColor(1, 104);
        if(GameState.notificationsOn)
        {
            addElement(supportButton);
        }

        // Back button
        AnimatedCard backButton = new AnimatedCard(false, 4662, designWidth, 0);
        backButton.setColor(1, 99);
        addElement(backButton);
    }

    @Override
    public final int handleInput()
    {
        int action = super.handleInput();
        int musicValue = musicSlider.value;
        int effectsValue = effectsSlider.value;
        int voiceValue = voiceSlider.value;

        // Update music volume
        if(musicVolume != musicValue)
        {
            musicVolume = musicValue;
            GameState.thumbWidth = musicVolume;
            ActionQueue.updateValue(musicVolume);
            // The volume is shifted left 8 bits: slider 256 becomes 65536 and 128 becomes 32768.
            LevelThemeScreen.setVolume(musicVolume << 8);
        }

        // Update effects volume
        if(effectsVolume != effectsValue)
        {
            effectsVolume = effectsValue;
            GameState.thumbHeight = effectsVolume;
            // While action 552 is still queued, the new level is written into that action through
            // its saved handle, so a drag produces one pending update rather than one per frame.
            if(!ActionQueue.hasPendingFor(552))
            {
                rfid1Handle = ActionQueue.scheduleWithParam(552, ActionQueue.defaultLow, GameState.thumbHeight);
            }
            else
            {
                ActionQueue.scheduleUpdate(rfid1Handle, GameState.thumbHeight);
            }
        }

        // Update voice volume
        if(voiceVolume != voiceValue)
        {
            voiceVolume = voiceValue;
            GameState.defaultDuration= voiceVolume;
            // Same pattern as the effects slider, keyed on action 1333 and using its own handle.
            if(!ActionQueue.hasPendingFor(1333))
            {
                rfid2Handle = ActionQueue.scheduleWithParam(1333, ActionQueue.defaultLow, GameState.defaultDuration);
            }
            else
            {
                ActionQueue.scheduleUpdate(rfid2Handle, GameState.defaultDuration);
            }
        }

        // Persist voice volume value
        if(voiceVolume != voiceSlider.value)
        {
            voiceVolume = voiceSlider.value;
            GameState.defaultDuration = voiceVolume;
        }

        // Feedback button action
        if(action == 103)
        {
            ScreenManager.push(new ConfirmScreen3());
        }

        // Support button action (opens mailto link)
        if(action == 104)
        {
            // %0A is a percent-encoded newline, needed because the body goes straight into a
            // mailto URI.
            String mailBody = "Hi Pixeline,%0A%0A";
            mailBody += "<Please describe your issue here>%0A";
            mailBody += "%0A%0A%0A";
            // The body lists the user id, name, phone and e-mail held in GameState.
            mailBody += "UserId: " + GameState.gameData.userId + "%0A";
            mailBody += "LanguageId: " + 4 + "%0A";
            mailBody += "Version: " + 30 + "%0A";
            mailBody += "Device: " + "Google/PM-Android_" + "Landscape_960x540" + "%0A";
            mailBody += "UserName: " + GameState.gameData.userName + "%0A";
            mailBody += "UserPhone: " + GameState.gameData.userPhone + "%0A";
            mailBody += "UserEmail: " + GameState.gameData.userEmail + "%0A";
            UrlLauncher.openUrl("mailto:support@mail.example?subject=" + "Starhotel support" + "&body=" + mailBody);
        }

        // RFID dialog
        if(action == 101)
        {
            // The dialog text lists the user id and the two URLs held in GameState; the pushed
            // screen is also kept in rfidDialog.
            String rfidInfo = StringTable.getString(393216) + "\nUserId: " + GameState.gameData.userId;
            rfidInfo += "\nRFID1: " + GameState.fallbackUrl;
            rfidInfo += "\nRFID2: " + GameState.namespaceUrl;
            rfidDialog = new TextScreen(StringTable.getString(327687), rfidInfo);
            ScreenManager.push(rfidDialog);
        }

        // Profile settings and account creation
        if(action == 102)
        {
            // With no stored login the account screen opens blank; otherwise it is pre-filled with
            // the stored login, password and e-mail.
            if(GameState.gameData.account.login == null)
            {
                ScreenManager.push(new CreateAccountScreen(null, null, null, false));
            }
            else
            {
                ScreenManager.push(new CreateAccountScreen(GameState.gameData.account.login,
                    GameState.gameData.account.password, GameState.gameData.account.email, false));
            }
        }

        // Handle back navigation
        if(action == 99 || KeyState.wasJustReleased(4))
        {
            ScreenManager.pop();
        }

        return action;
    }

    @Override
    public final void dispose()
    {
        // Runs when the screen is disposed, after any slider changes have already been written
        // into GameState.
        SaveStorage.save();
    }
}
