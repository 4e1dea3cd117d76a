/*
 * Broadcasts one control id to the HUD, menu, FrameStepper phase, compass, fader level and score
 * display. Ids 0 and 1 also ease FrameStepper.camera to 0 or 255, and any other id leaves it
 * unchanged. Music volume is 1 only for id 1.
 */
package app.game.overlay;

import app.currency.tracking.MusicPlayer;
import app.game.yacht.minigame.ScoreDisplay;

public final class ModeSwitcher {

    public static void apply(int controlId) {
        HudLayer.setMode(controlId);
        MenuLayer.setScreenOffset(controlId);
        FrameStepper.phase = controlId;
        switch (controlId) {
            case 0: {
                FrameStepper.camera.setTarget(0);
                break;
            }
            case 1: {
                FrameStepper.camera.setTarget(255);
                break;
            }
        }
        CompassDial.setValue(controlId);
        FaderControl.level = controlId;
        ScoreDisplay.setMode(controlId);
        if (controlId == 1) {
            MusicPlayer.setMusicVolume(1);
        } else {
            MusicPlayer.setMusicVolume(0);
        }
    }
}
