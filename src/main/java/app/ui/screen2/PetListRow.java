/*
 * Builds one row of a scrolling pet list from a UserProfile: name, level, score and like counter,
 * plus action icons whose codes update handles. The row size comes from static metrics that
 * applyScale halves once, on first use, when ServiceConfig.pendingSync is set. As a result, every
 * row and every caller of getCardWidth or getCardHeight sees the same size. update pushes
 * NameEntryScreen for code 2; for code 1 it calls EventLog.requestExit and then empties the screen
 * stack.
 */
package app.ui.screen2;

import app.currency.tracking.CurrencyTracker;
import app.currency.tracking.ServiceConfig;
import app.game.battle.EventLog;
import app.ellatec.soap.UserProfile;
import app.ui.draw.TextDraw;
import app.ui.screen.ScreenManager;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;

public final class PetListRow extends Widget
{
    private static int cardWidth = 466;
    private static int cardHeight = 96;

    public static int margin = 16;

    public int petId;
    public boolean isActive;
    /**
     * Set before the pendingSync check, so the halving is decided once for the life of the class
     * and later changes to pendingSync have no effect.
     */
    private static boolean scaled = false;

    public PetListRow(int x, int y, UserProfile pet, int rank) {
        super(0, y);
        applyScale();
        setWidth(cardWidth);
        setHeight(cardHeight);

        petId = pet.userId;
        isActive = pet.friendInfo.iLiked;

        int level = CurrencyTracker.getLevelForXp(pet.score);

        Panel row = new Panel(1, 0, 0, cardWidth, cardHeight);

        // A negative rank or the signed-in user's own row gets a second panel layered over the
        // base one.
        if (rank < 0 || pet.userId == ServiceConfig.dataSet.user.userId)
            row.addChild(new Panel(1, 0, 0, cardWidth, cardHeight));

        String truncated = TextDraw.truncate(pet.userName, cardWidth * 4 / 5, 1);
        TextButton nameLabel = new TextButton(cardWidth / 12, cardHeight / 8, cardWidth * 4 / 5, 17, 0, truncated, 1);
        nameLabel.shadow = false;
        row.addChild(nameLabel);

        TextDraw.addRightAlignedCount(row, cardWidth / 14, margin + 17, 4711, level);
        TextDraw.addRightAlignedCount(row, cardWidth * 4 / 14, margin + 17, 4707, pet.score);

        boolean isComposer = false;
        // Linear search of the friend list; the loop stops at the first entry whose userId equals
        // petId.
        int composerCount = ServiceConfig.dataSet.friends.length;
        for (int i = 0; !isComposer && i < composerCount; i++)
        {
            if (petId == ServiceConfig.dataSet.friends[i].userId)
                isComposer = true;
        }

        int iconX;

        // Both branches put the next icon at 11/14 of the width and differ only in the counter
        // icon. With the unscaled width 466 that is x 366, or 399 at 12/14 for a friend.
        if (isActive)
        {
            TextDraw.addRightAlignedCount(row, cardWidth * 8 / 14, margin + 17, 4712, pet.friendInfo.numLikes);
            iconX = cardWidth * 11 / 14;
        }
        else
        {
            TextDraw.addRightAlignedCount(row, cardWidth * 8 / 14, margin + 17, 4714, pet.friendInfo.numLikes);
            iconX = cardWidth * 11 / 14;
        }

        if (isComposer)
            iconX = cardWidth * 12 / 14;

        // Only other users' rows get action icons: the icon tagged 1 when a friend list is
        // present, and the icon tagged 2 only for non-friends. On the user's own row the like
        // count is copied into dataSet instead.
        if (pet.userId != ServiceConfig.dataSet.userId)
        {

            if (ServiceConfig.dataSet.friends != null)
            {
                TowerSprite notebookIcon = new TowerSprite(false, 4668, -1, 4668, -1, iconX, cardHeight / 2);
                notebookIcon.setColor(1, 1);
                row.addChild(notebookIcon);
            }

            if (!isComposer)
            {
                TowerSprite penIcon = new TowerSprite(false, 4664, -1, 4664, -1, cardWidth * 13 / 14, cardHeight / 2);
                penIcon.setColor(1, 2);
                row.addChild(penIcon);
            }
        }
        else
        {
            ServiceConfig.dataSet.numLikes = pet.friendInfo.numLikes;
        }

        addChild(row);
    }

    // Halves the row metrics once when the low-resolution layout is active
    private static void applyScale()
    {
        if (!scaled)
        {
            scaled = true;
            if (ServiceConfig.pendingSync)
            {
                cardWidth /= 2;
                cardHeight /= 2;
                margin /= 2;
            }
        }
    }

    public static int getCardWidth()
    {
        applyScale();
        return cardWidth;
    }

    public static int getCardHeight()
    {
        applyScale();
        return cardHeight;
    }

    @Override
    public final int update()
    {
        final int action = super.update();
        switch (action) {
            case 2: {
                ScreenManager.push(new NameEntryScreen(this.petId, ServiceConfig.dataSet.sessionId));
                break;
            }
            case 1: {
                EventLog.requestExit(this.petId);
                while (!ScreenManager.isEmpty()) {
                    ScreenManager.pop();
                }
                break;
            }
        }
        return action;
    }
}
