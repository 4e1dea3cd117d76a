package app.compass;

import app.economy.MusicPlayer;
import game.minigame.yacht.state.ScrollView;

public final class DisplayModeSwitch {
    // Forward the display mode to every panel; mode 1 also raises the
    // overlay fade and selects tempo 1.
    public static void setDisplayMode(int mode) {
        StatusPanel.setBrightness(mode);
        SidePanel.setInput(mode);
        Overlay.pendingFrame = mode;

        // Modes other than 0 and 1 leave the fade target unchanged.
        switch (mode) {
        case 0:
            Overlay.fade.setTarget(0);
            break;
        case 1:
            Overlay.fade.setTarget(255);
            break;
        }

        CompassDial.setMode(mode);
        Backlight.brightnessLevel = mode;
        ScrollView.setMode(mode);

        // Only mode 1 selects tempo 1; every other mode selects 0.
        if (mode == 1) {
            MusicPlayer.setTempo(1);
        } else {
            MusicPlayer.setTempo(0);
        }
    }
}
