/*
 * Builds one row of a player list. The row shows a truncated name, a level derived from the score,
 * the score itself and a rank, and other users' rows can add gift and invite buttons. Cell sizes
 * are static and are halved once, on first use, when tutorialDone is set. getCellWidth and
 * getCellHeight run the same lazy setup, so PetListScreen sizes its scroll area to match the rows.
 * update turns button code 1 into selecting this pet and clearing the whole screen stack, and code
 * 2 into pushing a ScoreScreen for this pet.
 */
package app.ui.screen4;

import app.cooking.view.BuffetManager;
import app.core.state.CurrencyLedger;
import app.core.state.ServerConfig;
import app.game.render.util.TextDrawer;
import app.game.soap.UserProfile;
import app.screen.ScreenManager;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class PetListItem extends Widget {
    /**
     * Guards initSizes so the halving happens at most once while the class is loaded. For example,
     * 466×96 with margin 16 becomes 233×48 with margin 8.
     */
    private static boolean sizesReady = false;
    private static int CELL_HEIGHT = 96;
    private static int CELL_WIDTH = 466;
    
    public int petId;
    public boolean selected;
    public static int MARGIN = 16;

    public PetListItem(int x, int y, UserProfile pet, int rank) {
        // Rows always start at x 0; the caller's y gives the row's vertical offset.
        super(0, y);
        initSizes();
        
        this.setWidth(CELL_WIDTH);
        this.setHeight(CELL_HEIGHT);
        petId = pet.userId;
        // Copied from the online flag. It decides which of the two rank icons is drawn.
        selected = pet.friendData.online;
        
        int rawScore = pet.score;
        
        int level = CurrencyLedger.getLevelForXp(rawScore);
        
        AlignedTile cell = new AlignedTile(1, 0, 0, CELL_WIDTH, CELL_HEIGHT);
        
        // A second tile is layered on for a negative rank or for the current user's own row.
        if (rank < 0 || pet.userId == ServerConfig.gameData.currentUser.userId) {
            AlignedTile highlight = new AlignedTile(1, 0, 0, CELL_WIDTH, CELL_HEIGHT);
            cell.addChild(highlight);
        }
        
        // The name is cut to 4/5 of the cell width in font 1, the same width the label gets.
        String name = TextDrawer.truncate(pet.userName, CELL_WIDTH * 4 / 5, 1);
        LabelButton petName = new LabelButton(CELL_WIDTH / 12, CELL_HEIGHT / 8, CELL_WIDTH * 4 / 5, 35, 0, name, 1);
        petName.filled = false;
        cell.addChild(petName);

        // Icon: 4711
        TextDrawer.drawNumberLabel(cell, CELL_WIDTH / 14, MARGIN + 35, 4711, level);
        
        // Icon: 4707
        TextDrawer.drawNumberLabel(cell, CELL_WIDTH * 4 / 14, MARGIN + 35, 4707, rawScore);
        
        // Check whether this user is in the roster
        int relation = 0;
        boolean isFriend = false;
        
        // The loop stops at the first roster match because relation becomes 1. relation is used
        // only as this stop flag.
        for (int i = 0; relation == 0 && i < ServerConfig.gameData.roster.length; i++) {
            if (petId == ServerConfig.gameData.roster[i].id) {
                relation = 1;
                isFriend = true;
            }
        }
        
        if (!selected) {
            // Icon: 4714
            TextDrawer.drawNumberLabel(cell, CELL_WIDTH * 8 / 14, MARGIN + 35, 4714, pet.friendData.rank);
        } else {
            // Icon: 4712
            TextDrawer.drawNumberLabel(cell, CELL_WIDTH * 8 / 14, MARGIN + 35, 4712, pet.friendData.rank);
        }
        
        // The gift button x is 11/14 of the cell width, or 12/14 for roster members, who get no
        // invite button at 13/14. With a width of 466 that is 332 or 399.
        int xPos = CELL_WIDTH * 11 / 14;
        if (isFriend) {
            xPos = CELL_WIDTH * 12 / 14;
        }
        
        // Buttons are added only to other users' rows. The local user's row instead stores its
        // rank into selectedRank.
        if (pet.userId != ServerConfig.gameData.localUserId) {
            if (ServerConfig.gameData.pendingGift != null) {
                // ID: 4668
                AnimatedCard giftBtn = new AnimatedCard(false, 4668, -1, 4668, -1, xPos, CELL_HEIGHT / 2);
                giftBtn.setColor(1, 1); // Action 1
                cell.addChild(giftBtn);
            }
            if (!isFriend) {
                // ID: 4664
                AnimatedCard inviteBtn = new AnimatedCard(false, 4664, -1, 4664, -1, CELL_WIDTH * 13 / 14, CELL_HEIGHT / 2);
                inviteBtn.setColor(1, 2); // Action 2
                cell.addChild(inviteBtn);
            }
        } else {
            ServerConfig.gameData.selectedRank = pet.friendData.rank;
        }
        
        this.addChild(cell);
    }

    public static int getCellWidth() {
        initSizes();
        return CELL_WIDTH;
    }

    public static int getCellHeight() {
        initSizes();
        return CELL_HEIGHT;
    }

    private static void initSizes() {
        if (!sizesReady) {
            sizesReady = true;
            if (ServerConfig.tutorialDone) {
                // Integer halving, so odd sizes round down.
                CELL_WIDTH /= 2;
                CELL_HEIGHT /= 2;
                MARGIN /= 2;
            }
        }
    }

    @Override
    public final int update() {
        int action = super.update();
        switch (action) {
        case 1:
            // Selects the pet, then pops screens until the stack is empty.
            BuffetManager.selectPet(petId);
            while (!ScreenManager.isEmpty()) {
                ScreenManager.pop();
            }
            break;
        case 2:
            // Pushes a ScoreScreen for this row's user on top of the list.
            ScreenManager.push(new ScoreScreen(petId, ServerConfig.gameData.profileId));
        }
        return action;
    }
}
