/*
 * Builds a confirmation screen for one member slot. It centres a UnitCard using the width of that
 * slot's accessory, and adds confirm, cancel and back buttons plus a description line. pollResult
 * pops the screen on result 99 or on a release of key 4. It passes every result to onStep, where
 * 10 calls BridalixAccessoryScreen.buyAccessory.
 */
package app.game.screen.band;

import app.economy.ServiceConfig;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.hotel.UnitCard;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;

public final class LevelDetailScreen extends Screen2 {
    public static int cardWidth = 110;
    /**
     * Static guard, so the halving of cardWidth runs once per process and not once per screen;
     * without it each new instance would halve the width again (110, 55, 27 and so on).
     */
    private static boolean scaleApplied = false;

    public LevelDetailScreen(int slotIndex) {
        initTitledPanel(StringTable.getString(3145728));
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                cardWidth /= 2;
            }
        }
        // slotIndex must index board.members, and that member's valueB must index slotWidths;
        // otherwise construction throws ArrayIndexOutOfBoundsException.
        int accIndex = BridalixGame.board.members[slotIndex].valueB;
        int cardWidth2 = BridalixAccessoryScreen.slotWidths[accIndex];
        StateButton cancelButton = new StateButton(false, 4677, (screenWidth / 2) - 123, (screenHeight * 7) / 8);
        StateButton confirmButton = new StateButton(false, 4678, (screenWidth / 2) + 123, (screenHeight * 7) / 8);
        cancelButton.setPressedColor(1, 99);
        confirmButton.setStateColor(1, 10, 1320);
        addElement(confirmButton);
        addElement(cancelButton);
        // Centred horizontally using the accessory's slot width: with screenWidth 480 and width
        // 120 the card starts at x 180.
        UnitCard card = new UnitCard((screenWidth - cardWidth2) / 2, screenHeight / 5, slotIndex, true);
        addElement(card);
        TextButton descText = new TextButton(0, (int) (0.65f * screenHeight), screenWidth, (int) (0.1f * screenHeight), 0, StringTable.getString(3145729), 1);
        descText.centered = true;
        descText.shadow = true;
        addElement(descText);
        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);
    }

    @Override // app.ui.Screen2
    public final int pollResult() {
        int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        // This runs for every result, including 99 after the pop; only 10 has any effect in
        // onStep.
        onStep(result);
        return result;
    }

    @Override // app.ui.Screen2
    protected final void onStep(int step) {
        switch (step) {
            case 10:
                BridalixAccessoryScreen.buyAccessory();
                return;
            default:
                return;
        }
    }
}
