/*
 * Builds the effect renderer for one board member, chosen by kind. Its origin is the member
 * template's position plus the WorldView screen offset. Any level account whose id points past the
 * board's account list is first reset to 0.
 */
package app.game.view.effect;

import app.game.view3.WorldView;
import app.geometry.Point;
import app.ellatec.soap.AvatarTemplate;
import app.ellatec.soap.MinigameResult;

public final class EffectLayer {
    public int kind;
    public EffectController renderer;

    public EffectLayer(int kind, boolean playerSide) {
        this.kind = kind;
        AvatarTemplate tmplt = BridalixGame.board.members[kind];
        Point origin = new Point(tmplt.posX + WorldView.screenWidth, tmplt.posY + WorldView.screenHeight);
        MinigameResult[] minigameResultArray = new MinigameResult[BridalixGame.level.accounts.length];
        for (int i3 = 0; i3 < minigameResultArray.length; i3 += 1) {
            // The clamp writes into the shared level data, so the reset persists after
            // construction.
            if (BridalixGame.level.accounts[i3].accId >= BridalixGame.board.accounts.length) {
                BridalixGame.level.accounts[i3].accId = 0;
            }
            minigameResultArray[i3] = BridalixGame.board.accounts[BridalixGame.level.accounts[i3].accId];
        }
        // Starts in MODE_OFF; setVisible turns it on or off later.
        this.renderer = new EffectController(origin, EffectController.MODE_OFF, EffectController.findItemsOfType(this.kind), playerSide);
    }

    public final void setVisible(boolean visible) {
        this.renderer.setActive(visible);
    }
}
