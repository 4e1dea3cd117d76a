package app.ui.screen2;

import app.currency.tracking.ActionQueue;
import app.currency.tracking.ServiceConfig;
import app.game.view.effect.BridalixGame;
import app.bridalix.screen.SongSlotScreen;
import app.sprite.AnimatedActor;
import app.ui.screen.ScreenManager;
import app.ui.widget.Icon;
import app.ui.widget.Panel;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.ui.widget.ObjectSprite;
import app.ui.widget.Widget;
import app.ui.draw.TextDraw;
import app.util.StringTable;

/** Panel for a single board slot: its title, an optional badge,
    and, when the slot is locked, an overlay with up to three
    cost labels. */
public final class SlotPanel extends Widget
{
    /** Remaining updates before the slot screen is opened. */
    public int countdown = 0;

    /** Whether the slot's board entry has a badge. */
    private boolean hasBadge;
    /** True when the slot's bit in the band's unlock flags is clear. */
    private boolean locked;
    /** True if the slot is read-only. */
    private boolean readOnly;
    /** True while counting down to open the slot screen. */
    public boolean hovered;
    /** Index into BridalixGame.board.songs — 0..8. */
    private int slotIndex;
    /** Item id queued for each slot. */
    private static int[] slotItemIds = { 0x331, 0x32F, 0x32E, 0x334, 0x333, 0x330, 0x339, 0x33A, 0x33B };

    /** Handle of the currently queued action, or -1. */
    private static int activeHandle = -1;
    /** True while any panel has a request in-flight. */
    private static boolean active;

    /**
     * Layout sizes are shared by every panel and are halved once, on the first construction, when
     * ServiceConfig.pendingSync is set. For example, 640x96 with padding 16 becomes 320x48 with
     * padding 8.
     */
    private static int width2 = 640;
    private static int height2 = 96;
    public static int padding = 16;
    /** Number of updates to wait before opening the slot screen. */
    public static int lingerFrames = 15;
    /**
     * This flag is never reset, so the value of pendingSync at the first construction decides the
     * layout for all later panels.
     */
    private static boolean initialized = false;

    public static int getActiveHandle()
    {
        return activeHandle;
    }

    public static boolean isActive()
    {
        return active;
    }

    public SlotPanel(int x, int y, int slotIndex, boolean readOnly)
    {
        super(x, y);
        // The handle is shared by all panels, and each new panel starts with no tracked action.
        if (activeHandle >= 0)
        {
            ActionQueue.cancelSlot(activeHandle);
        }
        activeHandle = -1;
        this.readOnly = readOnly;
        hovered = false;
        if (!initialized)
        {
            initialized = true;
            if (ServiceConfig.pendingSync)
            {
                // scale the layout down by half
                SlotPanel.width2 /= 2;
                height2 /= 2;
                padding /= 2;
            }
        }
        setWidth(SlotPanel.width2);
        setHeight(height2);
        this.slotIndex = slotIndex;
        hasBadge = BridalixGame.board.songs[slotIndex].isNew;
        // Tests bit slotIndex of the unlock flags, so slot 3 checks flags & 8. Slot indices 0..8 keep
        // the shift in range.
        locked = (BridalixGame.level.band.songId & (1 << this.slotIndex)) == 0;

        Panel bg = new Panel(1, 0, 0, SlotPanel.width2, height2);
        if (!readOnly)
        {
            if (locked)
            {
                Panel shadow = new Panel(1, 0, 0, SlotPanel.width2, height2);
                bg.addChild(shadow);
            }
            // Only editable panels get the button. Its event 255 is handled in update.
            TowerSprite btn = new TowerSprite(false, 0x1277, -1, 0x1277, -1, height2 / 2, height2 / 2);
            btn.setColor(1, 255);
            bg.addChild(btn);
        }

        // Title label
        String title = StringTable.getString(0x4A0000 + slotIndex);
        TextButton wt = new TextButton(0, 0, SlotPanel.width2, height2, 0, title, 1);
        // A read-only title raises no event, so 256 never reaches update and the slot screen
        // cannot be opened from this panel.
        if (!this.readOnly)
        {
            wt.setColor(1, 256);
        }
        wt.multiline = true;
        wt.shadow = true;
        bg.addChild(wt);

        if (!readOnly && locked)
        {
            // Lock-overlay panel
            Panel lockPanel = new Panel(1, 0, 0, SlotPanel.width2, height2);
            bg.addChild(lockPanel);

            if (hasBadge)
            {
                bg.addChild(new ObjectSprite(new AnimatedActor((short)14568), SlotPanel.width2, height2, false));
            }
            Icon lockIcon = new Icon(0x1277, height2 / 2, height2 / 2, false);
            bg.addChild(lockIcon);

            // cost labels of the locked slot
            int crownCost = BridalixGame.board.songs[slotIndex].crownCost;
            int rubyCost = BridalixGame.board.songs[slotIndex].rubyCost;
            int sapphireCost = BridalixGame.board.songs[slotIndex].sapphireCost;
            if (crownCost > 0)
            {
                // All three cost labels share one position, at 80% of the width and a quarter of
                // the height (512,24 at full size). Only positive counts are drawn.
                TextDraw.addTextToLayout(bg,
                    (int)(SlotPanel.width2 * 0.8F), height2 / 4,
                    0x11FB, "" + crownCost);
            }
            if (rubyCost > 0)
            {
                TextDraw.addTextToLayout(bg,
                    (int)(SlotPanel.width2 * 0.8F), height2 / 4,
                    0x11FA, "" + rubyCost);
            }
            if (sapphireCost > 0)
            {
                TextDraw.addTextToLayout(bg,
                    (int)(SlotPanel.width2 * 0.8F), height2 / 4,
                    0x11F9, "" + sapphireCost);
            }
        }
        else if (hasBadge)
        {
            // Read-only or unlocked slots still show the badge. Locked editable slots add it
            // inside the overlay branch above.
            bg.addChild(new ObjectSprite(new AnimatedActor((short)14568), SlotPanel.width2, height2, false));
        }
        addChild(bg);
    }

    @Override
    public final int update()
    {
        int ret = super.update();
        switch (ret)
        {
            // If the queue already waits for this slot's item, the press cancels it. Otherwise any
            // tracked action is cancelled and replaced by one for this slot, so at most one action
            // is tracked across all panels.
            case 255:
                // button: toggle the queued action of this slot
                if (ActionQueue.isWaitingFor(slotItemIds[slotIndex]))
                {
                    if (activeHandle >= 0)
                    {
                        ActionQueue.cancelSlot(activeHandle);
                    }
                    activeHandle = -1;
                }
                else
                {
                    if (activeHandle >= 0)
                    {
                        ActionQueue.cancelSlot(activeHandle);
                    }
                    activeHandle = ActionQueue.enqueueDefault(slotItemIds[slotIndex]);
                    // Cleared only when the slot screen opens.
                    active = true;
                }
                hovered = false;
                break;
            case 256:
                // title: open the slot screen after `lingerFrames` updates
                hovered = true;
                // Every title press restarts the countdown. A button press stops it.
                countdown = lingerFrames;
                break;
        }
        if (hovered)
        {
            // The press update already decrements once, so with 15 the screen opens on the 15th
            // update after the press.
            if (countdown > 0)
            {
                countdown--;
            }
            else
            {
                // The tracked action is cancelled and the shared state cleared before the slot
                // screen is pushed.
                if (activeHandle >= 0)
                {
                    ActionQueue.cancelSlot(activeHandle);
                }
                activeHandle = -1;
                active = false;
                hovered = false;
                ScreenManager.push(new SongSlotScreen(slotIndex));
            }
        }
        return ret;
    }
}
