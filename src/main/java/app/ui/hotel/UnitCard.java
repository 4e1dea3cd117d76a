/*
 * Builds a card for one board member. It shows the member's sprite by type and variant, an
 * optional overlay, a level label when the member's level exceeds the player's, and cost numbers.
 * The constructor works out isCurrent: true when an account with negative memberId points at a
 * member of the same type and variant. It also works out whether this member has such an account
 * of its own, which hides costs. update forwards a press to BridalixAccessoryScreen.selectMember
 * unless the card is new. The static size fields are overwritten on each construction.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.CurrencyTracker;
import app.font.TextureData;
import app.game.screen.band.BridalixAccessoryScreen;
import app.hud.BridalixGame;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.AccEntry;
import app.webservice.MemberFlags;

public final class UnitCard extends Widget
{
    /**
     * Shared by all cards: each constructor overwrites the size with its own member's slot size,
     * so these hold the most recently built card's dimensions.
     */
    private static int cardWidth;
    private static int cardHeight;
    private static boolean selected;
    private static boolean highlighted = false;
    /**
     * Row is typeId (the member's valueB) and column is variantId (valueC). Row 0 is empty, so
     * typeId must be 1 to 12, and each of those rows has 25 entries, so variantId must be below
     * 25.
     */
    private static int[][] spriteIds = {
            new int[0],
            {   7560, 7561, 7562, 7563, 7564, 7565, 7566, 7567, 7568,
                7573, 7577, 7578, 7579, 7574, 7575, 7569, 7580,
                7570, 7581, 7582, 7583, 7571, 7572, 7584, 7576 },
            {   7585,7588,7589,7590,7591,7600,7601,7602,7603,
                7624,7645,7646,7647,7611,7612,7613,7614,
                7627,7654,7655,7656,7630,7631,7639,7640 },
            {   7664,7660,7661,7662,7663,7665,7666,7672,7673,
                7667,7674,7675,7676,7668,7677,7678,7679,
                7669,7680,7681,7682,7670,7683,7684,7671 },
            {   7687,7694,7695,7696,7697,7722,7723,7724,7725,
                7705,7706,7707,7704,7716,7717,7749,7750,
                7746,7755,7756,7757,7734,7735,7736,7737 },
            {   7764, 7765, 7780, 7781, 7782, 7777,
                7774, 7775, 7776, 7771, 7772, 7773,
                7770, 7778, 7779, 7784, 7785, 7783,
                7786, 7787, 7788, 7766, 7768, 7769, 7767 },
            {   7789, 7790, 7791, 7792, 7793, 7795,
                7801, 7802, 7803, 7794, 7804, 7805,
                7806, 7796, 7797, 7807, 7808, 7798,
                7809, 7810, 7811, 7799, 7812, 7813, 7800 },
            {   7435, 7436, 7442,7443,7444,7437,7445,
                7446, 7447, 7438, 7448, 7449, 7450,
                7439, 7451, 7452, 7453, 7440, 7454,
                7455, 7456, 7441, 7457, 7458, 7459 },
            {   7460, 7462, 7467,7468,7469,7463,7470,
                7471, 7472, 7464, 7473, 7474, 7475,
                7461, 7476, 7477, 7478, 7465, 7479,
                7480, 7481, 7466, 7482, 7483, 7484 },
            {   7485, 7486, 7502,7503,7504,7487,7505,
                7506, 7507, 7488, 7508, 7509, 7492,
                7489, 7493, 7494, 7495, 7490, 7496,
                7497, 7498, 7491, 7499, 7500, 7501 },
            {   7510, 7511, 7517,7518,7519,7512,7520,
                7521, 7522, 7513, 7523, 7524, 7525,
                7514, 7526, 7527, 7528, 7515, 7529,
                7530, 7531, 7516, 7532, 7533, 7534 },
            {   7535, 7536, 7542,7543,7544,7537,7545,
                7546, 7547, 7538, 7548, 7549, 7550,
                7539, 7551, 7552, 7553, 7540, 7554,
                7555, 7556, 7541, 7557, 7558, 7559 }
    };
    private boolean compact;
    private int unitIndex;
    private int typeId;
    private int variantId;
    private boolean isCurrent;
    private boolean isNew;

    public UnitCard(int x, int y, int unitIndex, boolean compact)
    {
        super(x,y);
        MemberFlags flags = BridalixGame.board.members[unitIndex];
        int slot = flags.valueB;
        cardWidth = BridalixAccessoryScreen.slotWidths[slot];
        cardHeight = BridalixAccessoryScreen.slotHeights[slot];
        this.compact = compact;
        // The widget's bounds exceed the card: a 100 by 80 card gives a 150 by 100 widget.
        setWidth((int)((float)cardWidth * 1.5f));
        setHeight((int)((float)cardHeight * 1.25f));
        this.unitIndex = unitIndex;
        selected = false;
        typeId = BridalixGame.board.members[this.unitIndex].valueB;
        variantId = BridalixGame.board.members[this.unitIndex].valueC;
        boolean current = false;
        int wantType = typeId;
        int wantVariant = variantId;
        int i = 0;

        // Finds the first account with negative memberId whose accId member has the same type and
        // variant as this one. Accounts with memberId of 0 or more are skipped.
        while (i < BridalixGame.level.accounts.length)
        {
            AccEntry accEntry = BridalixGame.level.accounts[i];
            if (accEntry.memberId >= 0)
            {
                i++;
                continue;
            }

            MemberFlags memberEntry = BridalixGame.board.members[accEntry.accId];
            if (memberEntry.valueB != wantType || memberEntry.valueC != wantVariant)
            {
                i++;
                continue;
            }

            current = true;
            break;
        }
        isCurrent = current;

        int memberLevel = flags.valueG;
        int playerLevel = CurrencyTracker.levelForDistance(BridalixGame.level.distance);
        // New cards show their level label, and update ignores presses on them.
        isNew = memberLevel > playerLevel;

        // Container panel
        Panel container = new Panel(1, 0, 0, cardWidth, cardHeight);
        HoverZone hoverZone = new HoverZone(0, 0, cardWidth, cardHeight);
        hoverZone.setPressedColor(1, 256);

        // Compact cards get no hover zone, so pressing them never reports 256.
        if (!compact)
        {
            container.addChild(hoverZone);
        }

        int spriteId = spriteIds[typeId][variantId];
        // Centres the sprite in the card: half the card width, plus the texture's x offset, minus
        // half its width; the y position works the same way.
        int spriteX = cardWidth / 2 + TextureData.offsetX(spriteId) - TextureData.width(spriteIds[typeId][variantId]) / 2;
        int spriteY = cardHeight / 2 + TextureData.offsetY(spriteIds[typeId][variantId]) - TextureData.height(spriteIds[typeId][variantId]) / 2;
        Widget widget = new SpriteButton(spriteIds[typeId][variantId],spriteX,spriteY,false);
        container.addChild(widget);

        boolean hasExtra = flags.flagB;

        if (hasExtra)
        {
            SpritePlayer overlay = new SpritePlayer((short)14568);
            widget = new TargetMarker(overlay,cardWidth,cardHeight,false);
            container.addChild(widget);
        }

        if (isNew)
        {
            Panel empty = new Panel(1,0,0,cardWidth,cardHeight);
            container.addChild(empty);
            // Overlay a level label at bottom-right
            int lvlTextX = cardWidth - 57;
            int lvlTextY = cardHeight - 56;
            HudText.drawNumber(container,lvlTextX,lvlTextY,4642,flags.valueG);
        }

        // Find any pending account matching this member
        boolean accPending = false;

        // Unlike the isCurrent scan, this matches by member index rather than by type and variant,
        // and it checks every account.
        for (int j = 0; j < BridalixGame.level.accounts.length; j++)
        {
            if (BridalixGame.level.accounts[j].accId == unitIndex && BridalixGame.level.accounts[j].memberId < 0)
            {
                accPending = true;
            }
        }

        int shardCrowns = BridalixGame.board.members[unitIndex].valueD;
        int shardRubies = BridalixGame.board.members[unitIndex].valueE;
        int shardSapphires = BridalixGame.board.members[unitIndex].valueF;
        int resX = cardWidth - 12;

        // Costs are hidden for the current type and for members with a pending account. They are
        // stacked downwards from (resX, 0).
        int resY = 0;
        // Zero and negative amounts are skipped. After each drawn amount, resY moves down by that
        // icon id's texture height, so crowns followed by sapphires puts the sapphires one
        // crown-icon height down.
        if (!isCurrent)
        {
            if (shardCrowns > 0 && !accPending)
            {
                HudText.drawNumber(container,resX,resY,4603,shardCrowns);
                resY += TextureData.height(4603);
            }

            if (shardRubies > 0 && !accPending)
            {
                HudText.drawNumber(container,resX,resY,4602,shardRubies);
                resY += TextureData.height(4602);
            }

            if (shardSapphires > 0 && !accPending)
            {
                HudText.drawNumber(container,resX,resY,4601,shardSapphires);
            }
        }

        addChild(container);
    }

    @Override
    public final int update()
    {
        int result = super.update();

        switch (result)
        {
            case 256:
                if (!isNew)
                {
                    // isCurrent is passed along with the member index.
                    BridalixAccessoryScreen.selectMember(unitIndex,isCurrent);
                }
                break;
            default:
                break;
        }

        return result;
    }
}
