/*
 * Offers two panels stacked vertically, each fully covered by a HoverZone that yields result 10 or
 * 11. onStep turns that result into a search of SpriteSorter.getSortedObjects for the first actor
 * of type 2 or type 1, and pushes a BridalixTeamScreen for it. The constructor starts track 5 and
 * rewinds it. Closing through result 99 or a release of key 4 pops the screen and then calls
 * MusicPlayer.skipTrack.
 */
package app.game.screen.band;

import app.economy.MusicPlayer;
import app.hud.ActorWidget;
import app.game.mapview.SpriteSorter;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.Widget;
import app.ui.widget3.HoverZone;

public final class PlayerSelectScreen extends Screen2 {
    public PlayerSelectScreen() {
        MusicPlayer.switchTrack(5, 0, true, true);
        MusicPlayer.rewind();
        initTitledPanel(StringTable.getString(3145730));
        // x is screenWidth plus a sixteenth of it, so this sprite's anchor lies beyond the right
        // edge of the screen.
        SpriteButton mannequin = new SpriteButton(4857, screenWidth + (screenWidth / 16), screenHeight / 2, false);
        addElement(mannequin);
        int panelX = screenWidth / 2;
        int panelWidth = (int) (0.5f * screenWidth);
        int panelHeight = (int) (0.35f * screenHeight);
        // Both panels share x and size and differ only in their top, at 12% and 55% of screen
        // height.
        Panel leftPanel = new Panel(1, panelX - (panelWidth / 2), (int) (0.12f * screenHeight), panelWidth, panelHeight);
        Panel rightPanel = new Panel(1, panelX - (panelWidth / 2), (int) (0.55f * screenHeight), panelWidth, panelHeight);
        // Label positions are relative to their own panel: labelA sits at 10% of the panel height
        // and labelB at 80%.
        int labelX = panelWidth / 2;
        Widget labelA = new SpriteButton(7866, labelX, (int) (0.1f * panelHeight), false);
        Widget labelB = new SpriteButton(7830, labelX, (int) (0.8f * panelHeight), false);
        labelA.scale = 17039;
        labelB.scale = 20971;
        leftPanel.addChild(labelA);
        rightPanel.addChild(labelB);
        // Each zone covers its whole panel, so a press anywhere on that panel produces its result.
        HoverZone zoneA = new HoverZone(0, 0, panelWidth, panelHeight);
        zoneA.setPressedColor(1, 10);
        leftPanel.addChild(zoneA);
        HoverZone zoneB = new HoverZone(0, 0, panelWidth, panelHeight);
        zoneB.setPressedColor(1, 11);
        rightPanel.addChild(zoneB);
        addElement(leftPanel);
        addElement(rightPanel);
        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);
    }

    @Override // app.ui.Screen2
    public final int pollResult() {
        int result = super.pollResult();
        // onStep still runs after the pop; 99 reaches its default branch and does nothing.
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
            MusicPlayer.skipTrack();
        }
        onStep(result);
        return result;
    }

    @Override // app.ui.Screen2
    protected final void onStep(int step) {
        switch (step) {
            case 10:
                ActorWidget[] members = SpriteSorter.getSortedObjects();
                // Only the first match in sorted order is used; if no actor has type 2, the press
                // does nothing.
                for (int i = 0; i < members.length; i++) {
                    if (members[i].getType() == 2) {
                        SceneManager.push(new BridalixTeamScreen(members[i]));
                        return;
                    }
                }
                return;
            case 11:
                ActorWidget[] members2 = SpriteSorter.getSortedObjects();
                for (int i2 = 0; i2 < members2.length; i2++) {
                    // Same search as case 10 but for type 1; if none is found, no screen is
                    // pushed.
                    if (members2[i2].getType() == 1) {
                        SceneManager.push(new BridalixTeamScreen(members2[i2]));
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }
}
