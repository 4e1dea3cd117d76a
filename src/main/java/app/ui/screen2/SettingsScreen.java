/*
 * Shows three sliders whose values are kept in ServiceConfig.defaultLimit, defaultCap and
 * defaultDelay, plus bottom buttons that depend on login and mode flags. Each handleInput compares
 * the slider values with the last seen values and, on a change, writes the setting back and passes
 * it on. The first value goes through ActionQueue.updateValue and MusicScene.setVolume; the other
 * two go through ActionQueue entries that are reused while still pending. Other codes open a start
 * screen, a support mail, an info dialog or the account screen, and closing saves through
 * SaveData.
 */
package app.ui.screen2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.currency.tracking.ServiceConfig;
import app.display.handlers.MusicScene;
import app.input.KeyInput;
import app.net.http.UrlLauncher;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Slider;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

@SuppressWarnings("unused")
public final class SettingsScreen extends Screen {
	private TowerSprite leftButton;
	private TowerSprite rightButton;
	private TowerSprite aboutButton;
	private TowerSprite supportButton;
	private Slider soundSlider;
	private Slider musicSlider;
	private Slider effectsSlider;
	private int soundHandle;
	private int musicHandle;
	private int soundVolume;
	private int musicVolume;
	private int effectsVolume;
	private MessageScreen emailDialog;

	public SettingsScreen() {
		MusicPlayer.switchTrack(53, 0, true, true);
		MusicPlayer.stopAll();
		initWithTitle(StringTable.getString(327680));
		addElement(new Icon(4871, contentWidth + contentWidth / 16, contentHeight / 2, false));
		// The last seen values start equal to the slider values, so nothing is sent until a slider
		// actually moves.
		soundVolume = ServiceConfig.defaultLimit;
		musicVolume = ServiceConfig.defaultCap;
		effectsVolume = ServiceConfig.defaultDelay;
		int sliderX = contentWidth / 2 - 61;
		int sliderY = (int) (contentHeight * 0.23F) - 11;
		addElement(new TextButton(0, sliderY - 18, contentWidth, 18, 0,
				StringTable.getString(327689), 1));
		soundSlider = new Slider(sliderX, sliderY, 0, 256, 1);
		soundSlider.setSprites(4956, 4957);
		soundSlider.setValue(ServiceConfig.defaultLimit);
		addElement(soundSlider);
		sliderY += contentHeight / 6;
		addElement(new TextButton(0, sliderY - 18, contentWidth, 18, 0,
				StringTable.getString(327690), 1));
		musicSlider = new Slider(sliderX, sliderY, 0, 256, 1);
		musicSlider.setSprites(4954, 4955);
		musicSlider.setValue(ServiceConfig.defaultCap);
		addElement(musicSlider);
		sliderY += contentHeight / 6;
		addElement(new TextButton(0, sliderY - 18, contentWidth, 18, 0,
				StringTable.getString(327691), 1));
		effectsSlider = new Slider(sliderX, sliderY, 0, 256, 1);
		effectsSlider.setSprites(4952, 4953);
		effectsSlider.setValue(ServiceConfig.defaultDelay);
		addElement(effectsSlider);
		// Sets the left and right buttons' distance from the centre: a fifth of the width by
		// default, a quarter when offlineMode or signedIn is set, and zero when logged in. When
		// logged in, the right button is left out and the left one sits at the centre. For a width
		// of 480, the default places them at 144 and 336.
		int bottomButtonWidth = contentWidth / 5;
		if (ServiceConfig.offlineMode || ServiceConfig.signedIn) {
			bottomButtonWidth = contentWidth / 4;
		}
		if (ServiceConfig.loggedIn) {
			bottomButtonWidth = 0;
		}
		leftButton = new TowerSprite(false, 4669, 4674, 4674, 4674,
				contentWidth / 2 - bottomButtonWidth, contentHeight * 4 / 5);
		leftButton.setColor(1, 101);
		addElement(leftButton);
		rightButton = new TowerSprite(false, 4672, 4674, 4674, 4674,
				contentWidth / 2 + bottomButtonWidth, contentHeight * 4 / 5);
		rightButton.setColor(1, 102);
		if (!ServiceConfig.loggedIn) {
			addElement(rightButton);
		}
		// The about and support buttons share the centre position, so both overlap there if
		// offlineMode and signedIn are both set.
		aboutButton = new TowerSprite(false, 4671, 4674, 4674, 4674,
				contentWidth / 2, contentHeight * 4 / 5);
		aboutButton.setColor(1, 103);
		if (ServiceConfig.offlineMode) {
			addElement(aboutButton);
		}
		supportButton = new TowerSprite(false, 4675, 4674, 4674, 4674,
				contentWidth / 2, contentHeight * 4 / 5);
		supportButton.setColor(1, 104);
		if (ServiceConfig.signedIn) {
			addElement(supportButton);
		}
		TowerSprite closeBtn = new TowerSprite(false, 4662, contentWidth, 0);
		closeBtn.setColor(1, 99);
		addElement(closeBtn);
	}

	@Override
	public final void close() {
		SaveData.save();
	}

	@Override
	public final int handleInput() {
		int result = super.handleInput();
		int newSoundVolume = soundSlider.value;
		int newMusicVolume = musicSlider.value;
		int newEffectsVolume = effectsSlider.value;
		if (soundVolume != newSoundVolume) {
			soundVolume = newSoundVolume;
			ServiceConfig.defaultLimit = soundVolume;
			ActionQueue.updateValue(soundVolume);
			// MusicScene gets the volume scaled by 256; for example, a slider value of 200 becomes
			// 51200.
			MusicScene.setVolume(soundVolume << 8);
		}
		if (musicVolume != newMusicVolume) {
			musicVolume = newMusicVolume;
			ServiceConfig.defaultCap = musicVolume;
			// While action 552 is still pending, its stored handle is retimed with the new value
			// instead of a second entry being queued.
			if (!ActionQueue.isWaitingFor(552)) {
				soundHandle = ActionQueue.enqueueRange(552, ActionQueue.defaultLow, ServiceConfig.defaultCap);
			} else {
				ActionQueue.enqueueTimed(soundHandle, ServiceConfig.defaultCap);
			}
		}
		if (effectsVolume != newEffectsVolume) {
			effectsVolume = newEffectsVolume;
			ServiceConfig.defaultDelay = effectsVolume;
			// The same reuse applies to action 1333, whose handle is kept in musicHandle.
			if (!ActionQueue.isWaitingFor(1333)) {
				musicHandle = ActionQueue.enqueueRange(1333, ActionQueue.defaultLow, effectsVolume);
			} else {
				ActionQueue.enqueueTimed(musicHandle, effectsVolume);
			}
		}
		if (effectsVolume != effectsSlider.value) {
			effectsVolume = effectsSlider.value;
			ServiceConfig.defaultDelay = effectsVolume;
		}
		if (result == 103) {
			ScreenManager.push(new StartScreen());
		}
		if (result == 104) {
			// The mail body uses %0A as line breaks because it travels inside a mailto URL. It
			// carries the user's id, name, phone and email for support.
			String mailto = "Hi Support Team,%0A%0A" + "<Please describe your issue here>%0A" + "%0A%0A%0A";
			mailto = mailto + "UserId: " + ServiceConfig.dataSet.userId + "%0A";
			mailto = mailto + "LanguageId: 4%0A";
			mailto = mailto + "Version: 30%0A";
			mailto = mailto + "Device: Google/PM-Android_Landscape_480x320%0A";
			mailto = mailto + "UserName: " + ServiceConfig.dataSet.userName + "%0A";
			mailto = mailto + "UserPhone: " + ServiceConfig.dataSet.userPhone + "%0A";
			mailto = mailto + "UserEmail: " + ServiceConfig.dataSet.userEmail + "%0A";
			UrlLauncher.openUrl("mailto:support@studio.example?subject=Starhotel support&body=" + mailto);
		}
		if (result == 101) {
			// The info dialog appends the user id, namespace and platform values to the localized
			// text, each on its own line.
			String dialogTitle = StringTable.getString(393216);
			dialogTitle = dialogTitle + "\nUserId: " + ServiceConfig.dataSet.userId;
			dialogTitle = dialogTitle + "\nRFID1: " + ServiceConfig.namespace;
			dialogTitle = dialogTitle + "\nRFID2: " + ServiceConfig.platform;
			emailDialog = new MessageScreen(StringTable.getString(327687), dialogTitle);
			ScreenManager.push(emailDialog);
		}
		if (result == 102) {
			// Without a stored user name the account screen opens blank; otherwise it is prefilled
			// with the name, email and phone.
			if (ServiceConfig.dataSet.user.userName == null) {
				ScreenManager.push(new CreateAccountScreen(null, null, null, false));
			} else {
				ScreenManager.push(new CreateAccountScreen(ServiceConfig.dataSet.user.userName,
						ServiceConfig.dataSet.user.email, ServiceConfig.dataSet.user.phone, false));
			}
		}
		// Closing is checked last, after any screen pushed by the codes above.
		if (result == 99 || KeyInput.isKeyReleased(4)) {
			ScreenManager.pop();
		}
		return result;
	}
}
