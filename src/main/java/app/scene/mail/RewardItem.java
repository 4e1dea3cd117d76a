/*
 * Builds a tappable reward tile. It has a sprite for slotIndex, a hover zone whose press opens
 * ChoiceScreen, and count labels for the serviceTable entry whose id equals slotIndex. A stamp
 * marker is added when that entry has one. The static sizes are halved once when
 * ServiceConfig.paused is set, and the per-type arrays are read at typeIndex 0.
 */
package app.scene.mail;

import app.animation.SpritePlayer;
import app.economy.MersenneTwister;
import app.economy.ServiceConfig;
import app.ui.SceneManager;
import app.ui.graphics.HudText;
import app.ui.widget3.HoverZone;
import app.ui.widget3.Panel;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.Widget;
import app.webservice.Message2;

/**
 * A selectable reward entry.
 */
public final class RewardItem extends Widget
{
    private static int rowHeight = 110;
    private static int rowWidth = 200;
    private static int iconSize = 50;
    /**
     * Per-type layout tables; typeIndex is always 0 here, so only their single entries are read.
     */
    private static int[] iconIds = new int[]{
        36044
    };

    private static int[] iconXs = new int[]{
        282
    };

    private static int[] iconYs = new int[]{
        166
    };

    private static int[] scaleX = new int[]{
        50
    };

    private static int[] scaleY = new int[]{
        50
    };

    @SuppressWarnings("all")
    private static boolean initialized = false;

    @SuppressWarnings("all")
    protected int typeIndex;

    @SuppressWarnings("all")
    protected int slotIndex;

    private int playerId;
    private String label;
    private boolean showBadge;

    public RewardItem(int x, int y, int playerId, String label, int slotIndex, boolean hideHitbox)
    {
        super(x, y);
        this.playerId = playerId;
        this.label = label;

        // The static flag makes the halving happen once per process, e.g. 110 becomes 55.
        if (!initialized) // Have not set scale?
        {
            initialized = true;
            if (ServiceConfig.paused) // Use low resolution?
            {
                rowHeight /= 2;
                rowWidth /= 2;
                iconSize /= 2;
            }
        }
        setWidth(rowHeight);
        setHeight(rowWidth);


        showBadge = false;

        this.slotIndex = slotIndex;
        typeIndex = 0;


        int y2;
        // Rounds down to multiples of 32: 282 becomes 256 and 166 becomes 160.
        int width = iconXs[typeIndex] / 32 * 32;
        int x2 = width;
        int height = iconYs[typeIndex] / 32 * 32;
        y2 = height;
        var panel = new Panel(1, 0, 0, x2, y2);

        setWidth(rowHeight + x2);


        SpritePlayer picture;
        picture = new SpritePlayer(RankingScene.entryItemIds);
        picture.setFrame(slotIndex);
        picture.setTarget(x2, y2);
        picture.setOrigin(x2 / 2, y2);
        // Random opacity in the range 0 to 1000 from MersenneTwister, so tiles differ.
        picture.setOpacity(MersenneTwister.nextIntInRange(0, 1000));


        // showBadge is always false at this point, so the hover zone with press id 1 is always
        // added.
        if (!showBadge)
        {
            HoverZone back = new HoverZone(0, 0, x2, y2);
            back.setPressedColor(1, 1);
            panel.addChild(back);
        }


        // The marker is placed at scaleX/scaleY percent of the panel, 50% of 256x160 giving (128,
        // 80).
        Widget picture2 = new TargetMarker(picture, (scaleX[typeIndex] * x2) / 100, (y2 * scaleY[typeIndex]) / 100, false);
        picture2.scale = iconIds[typeIndex];

        panel.addChild(picture2);


        addChild(panel);

        int i = 0;
        Message2 reward = null;
        // Linear search by id; the label code below needs a matching entry, since reward stays
        // null otherwise.
        for (i = 0; i < ServiceConfig.serviceTable.entries.length; i++)
        {
            if (ServiceConfig.serviceTable.entries[i].id == slotIndex)
            {
                reward = ServiceConfig.serviceTable.entries[i];
                break;
            }
        }


        // At full size gap is 10, so labels start at x 246.
        int gap = (iconSize / 5);
        int y1 = gap;
        int x1 = x2 - gap; // Text position

        // Only positive counts get a label, stacked down in the order rubies, sapphires, crowns.
        if (reward.rubyCount > 0)
        {
            HudText.drawLabel(this, x1, y1, 4603, reward.rubyCount);
            y1 += iconSize + y1;
        }
        if (reward.sapphireCount > 0)
        {
            HudText.drawLabel(this, x1, y1, 4602, reward.sapphireCount);
            y1 += iconSize + gap;
        }
        if (reward.crownCount > 0)
        {
            HudText.drawLabel(this, x1, y1, 4601, reward.crownCount);
            y1 += iconSize + y1;
        }


        // The stamp marker uses the unrounded icon coordinates, shifted left by gap.
        if (reward.hasStamp)
        {
            SpritePlayer s = new SpritePlayer((short) 14568);
            panel.addChild(new TargetMarker(s, iconXs[typeIndex] - gap, iconYs[typeIndex], false));
        }
    }

    @Override
    @SuppressWarnings("all")
    public int update()
    {
        int id;
        switch (id = super.update())
        {
            case 1:
                // Opens the message choice list for this tile's player, label and slot.
                SceneManager.push(new ChoiceScreen(playerId, label, slotIndex));
                break;
        }
        return id;
    }
}
