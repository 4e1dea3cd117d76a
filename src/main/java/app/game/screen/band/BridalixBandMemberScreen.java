/*
 * Previews a new band member wearing its default accessories, shows its price and builds it on
 * confirmation. The constructor builds the sprite from getAccessories and draws each non-zero
 * cost. The next button yields step 10, where onStep checks the three balances, then refreshes the
 * member's tile, charges the cost and empties the scene stack; a shortfall dialog instead leads to
 * the shop or closes the screen.
 */
package app.game.screen.band;

import app.collections2.ObjectList;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.geometry2.Point2D;
import app.hud.AnimatedSprite;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.webservice.AvatarDef;
import app.webservice.MemberFlags;

public final class BridalixBandMemberScreen extends Screen2 {
    protected int memberIndex;
    public static int panelWidth = 110;
    private static int leftPanelWidth = 150;
    private static int panelHeight = 320;
    /**
     * Guards the one-time halving so each new screen does not halve the shared static sizes again.
     */
    private static boolean scaled = false;


    public BridalixBandMemberScreen(int member) {
        if (!scaled) {
            scaled = true;
            // Halve the panel dimensions once when ServiceConfig.paused is set.
            if (ServiceConfig.paused) {
                leftPanelWidth /= 2;
                panelHeight /= 2;
            }
        }
        MusicPlayer.switchTrack(10, 0, true, true);
        MusicPlayer.rewind();
        memberIndex = member;
        initTitledPanel(StringTable.getString(4521985));
        // Panel centred horizontally: with a screen 800 wide and a panel 150 wide, x = (800 - 150)
        // / 2 = 325.
        Panel panel = new Panel(1, (Screen2.screenWidth - leftPanelWidth) / 2, (int) (Screen2.screenHeight * 0.13F), leftPanelWidth, panelHeight);
        AnimatedSprite sprite = new AnimatedSprite(new Point2D(), AnimatedSprite.STATE_IDLE, getAccessories(), true);
        // Sprite anchored at the panel's horizontal centre, near its bottom edge.
        TargetMarker view = new TargetMarker(sprite.getMainSprite(), leftPanelWidth / 2, (int) (panelHeight * 0.95F));
        panel.addChild(view);
        addElement(panel);
        int costDreams = BridalixGame.board.avatars[member].dreamsCost;
        int costGigs = BridalixGame.board.avatars[member].gigsCost;
        int costFavor = BridalixGame.board.avatars[member].favorCost;
        // Each non-zero cost is drawn just right of the panel at 15% of the screen height, with
        // its own icon id.
        if (costDreams > 0) {
            HudText.drawText(hudLayer, (Screen2.screenWidth + leftPanelWidth) / 2, (int) (Screen2.screenHeight * 0.15F), 4603, "" + costDreams);
        }
        if (costGigs > 0) {
            HudText.drawText(hudLayer, (Screen2.screenWidth + leftPanelWidth) / 2, (int) (Screen2.screenHeight * 0.15F), 4602, "" + costGigs);
        }
        if (costFavor > 0) {
            HudText.drawText(hudLayer, (Screen2.screenWidth + leftPanelWidth) / 2, (int) (Screen2.screenHeight * 0.15F), 4601, "" + costFavor);
        }
        int arrowY = Screen2.screenHeight / 2;
        addElement(new SpriteButton(4857, Screen2.screenWidth + Screen2.screenWidth / 16, arrowY, false));
        int centerX = Screen2.screenWidth / 2;
        // Prev and next sit 123 pixels either side of the centre at seven eighths of the height;
        // prev shares result 99 with the exit button, so it closes the screen.
        StateButton prevButton = new StateButton(false, 4677, centerX - 123, Screen2.screenHeight * 7 / 8);
        StateButton nextButton = new StateButton(false, 4678, centerX + 123, Screen2.screenHeight * 7 / 8);
        prevButton.setAction(1, 99);
        // Next reports step 10 along with code 1320.
        nextButton.setActionWithCode(1, 10, 1320);
        addElement(nextButton);
        addElement(prevButton);
        StateButton exitButton = new StateButton(false, 4662, Screen2.screenWidth, 0);
        exitButton.setAction(1, 99);
        addElement(exitButton);
    }
    /**
     * Gathers the avatar's default accessories in the fixed order first, second, sixth, fourth,
     * third, fifth, skipping negative indices. The array is sized to the number found, so an
     * avatar with none gives an empty array.
     */
    private MemberFlags[] getAccessories() {
        ObjectList cards = new ObjectList();
        AvatarDef member = BridalixGame.board.avatars[memberIndex];
        if (member.firstAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.firstAccessory]);
        }
        if (member.secondAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.secondAccessory]);
        }
        if (member.sixthAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.sixthAccessory]);
        }
        if (member.fourthAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.fourthAccessory]);
        }
        if (member.thirdAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.thirdAccessory]);
        }
        if (member.fifthAccessory >= 0) {
            cards.add(BridalixGame.board.accessories[member.fifthAccessory]);
        }
        MemberFlags[] members = new MemberFlags[cards.getSize()];
        for (int i = 0; i < cards.getSize(); i++) {
            members[i] = (MemberFlags) cards.get(i);
        }
        return members;
    }
    @Override
    public final int pollResult() {
        int result = super.pollResult();
        // Result 99 or key 4 closes this screen; unlike the accessory screen, the track is not
        // skipped.
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
        onStep(result);
        return result;
    }
    @Override
    protected final void onStep(int stepId) {
        switch (stepId) {
            case 10:
                int costDreams = BridalixGame.board.avatars[memberIndex].dreamsCost;
                int costGigs = BridalixGame.board.avatars[memberIndex].gigsCost;
                int costFavor = BridalixGame.board.avatars[memberIndex].favorCost;
                // Shortfall: report the first short currency, checked dreams, then gigs, then
                // favor.
                if (ServiceConfig.serviceTable.dreams < costDreams || ServiceConfig.serviceTable.gigs < costGigs || ServiceConfig.serviceTable.favor < costFavor) {
                    if (ServiceConfig.serviceTable.dreams < costDreams) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604489), 4661, 101, -1, -1));
                    } else if (ServiceConfig.serviceTable.gigs < costGigs) {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                    } else {
                        SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604491), 4661, 101, -1, -1));
                    }
                } else {
                    // Affordable: refresh the member's tile and charge, then pop scenes until the
                    // stack is empty.
                    BridalixGame.refreshTile(memberIndex);
                    BridalixGame.applyCost(costDreams, costGigs, costFavor, "Build new bridalix band member");
                    while (!SceneManager.isEmpty()) {
                        SceneManager.pop();
                    }
                }
                break;
            case 101:
            // Reached through result 101 from the shortfall dialogs: open the shop for non-guests,
            // otherwise close.
            case 100:
                if (!ServiceConfig.guest) {
                    SceneManager.push(new ShopScreen());
                } else {
                    SceneManager.pop();
                }
                break;
        }
    }
}
