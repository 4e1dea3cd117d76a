/*
 * Copies one command value to rpm, last input, pending command, steering mode, brightness level
 * and score state; only 0 and 1 retarget the fader, to 0 and 255, and only 1 sets music fade level
 * 1.
 */
package app.game.ui.cockpit;

import app.core.state.MusicSequencer;
import app.minigame.flow.ScoreHud;

public final class SettingsApplier {
    public static void apply(int command) {
        Dashboard.setRpm(command);
        ButtonPanel.setLastInput(command);
        SceneController.pendingCommand = command;

        switch (command) {
            case 0: {
                SceneController.fader.setTarget(0);
                break;
            }
            case 1: {
                SceneController.fader.setTarget(255);
                break;
            }
        }

        Steering.setMode(command);
        Brightness.level = command;
        ScoreHud.setState(command);

        if (command == 1) {
            MusicSequencer.setFadeLevel(1);
        } else {
            MusicSequencer.setFadeLevel(0);
        }
    }
}
