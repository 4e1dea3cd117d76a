/*
 * Builds a shop for one member, with a three-column scrolling grid of LevelButton tiles on the
 * left and a preview of that member's sprite frames on the right. Types 1 to 6 always get a tile;
 * from type 7 up, a type is left out when another member already has it. requestRefresh only sets
 * a static flag, and the next pollResult rebuilds the preview and calls
 * ActorRegistry.refreshSlots. Results 100 and 101 either push the hotel ShopScreen or, for guests,
 * pop this screen.
 */
package app.game.screen.band;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.game.mapview.ActorRegistry;
import app.geometry2.Point2D;
import app.hud.AnimatedSprite;
import app.hud.BridalixGame;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.hotel.LevelButton;
import app.collections2.ObjectList;
import app.webservice.AccEntry;
import app.webservice.MemberFlags;
import app.ui.widget3.Panel;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;

public final class ShopScreen extends Screen2 {
    /**
     * Static, so each new ShopScreen replaces the array built by any earlier one.
     */
    private static LevelButton[] tiles;
    private static boolean refreshPending;
    public static int cardWidth = 110;
    public static int cardSize = 128;
    /**
     * Guards a one-time halving of both sizes, shared by every instance: 110 and 128 become 55 and
     * 64 once and are not halved again by later constructions.
     */
    private static boolean scaleApplied = false;
    protected int playerIndex;
    ScrollBar tileGrid;
    AnimatedSprite preview;
    TargetMarker previewView;

    public ShopScreen(int member) {
        if (!scaleApplied) {
            scaleApplied = true;
            if (ServiceConfig.paused) {
                cardWidth /= 2;
                cardSize /= 2;
            }
        }
        MusicPlayer.switchTrack(9, 0, true, true);
        MusicPlayer.rewind();
        initTitledPanel(StringTable.getString(3145728));
        this.playerIndex = member;
        // Cleared on construction, so a request made before this screen existed does not trigger a
        // rebuild on its first poll.
        refreshPending = false;
        SpriteButton mannequin = new SpriteButton(4857, screenWidth + (screenWidth / 16), screenHeight / 2, false);
        addElement(mannequin);
        ObjectList ownedRecords = new ObjectList();
        for (int i = 0; i < BridalixGame.level.entries.length; i++) {
            AccEntry entry = BridalixGame.level.entries[i];
            // Keeps entries belonging to a different member (memberId non-negative and not equal
            // to member) whose record has flagA set; those records' valueB become ownedIds.
            if (entry.memberId >= 0 && entry.memberId != member && BridalixGame.board.members[entry.accId].flagA) {
                ownedRecords.add(BridalixGame.board.members[entry.accId]);
            }
        }
        int[] ownedIds = new int[ownedRecords.getSize()];
        for (int i2 = 0; i2 < ownedIds.length; i2++) {
            ownedIds[i2] = ((MemberFlags) ownedRecords.get(i2)).valueB;
        }
        ObjectList tileList = new ObjectList();
        int typeCount = AnimatedSprite.getTypeCount();
        // The loop starts at 1, so type 0 never gets a tile.
        for (int i3 = 1; i3 < typeCount; i3++) {
            if (i3 < 7) {
                tileList.add(new LevelButton(cardSize / 2, cardSize / 2, i3, member));
            } else {
                boolean isOwned = false;
                int j = 0;
                // Linear search of ownedIds: with ownedIds {8, 9}, types 8 and 9 are dropped while
                // 7 and 10 keep their tiles.
                while (true) {
                    if (j >= ownedIds.length) {
                        break;
                    }
                    if (ownedIds[j] != i3) {
                        j++;
                    } else {
                        isOwned = true;
                        break;
                    }
                }
                if (!isOwned) {
                    tileList.add(new LevelButton(cardSize / 2, cardSize / 2, i3, member));
                }
            }
        }
        tiles = new LevelButton[tileList.getSize()];
        for (int i4 = 0; i4 < tiles.length; i4++) {
            tiles[i4] = (LevelButton) tileList.get(i4);
        }
        int columns = 3;
        // The cell pitch is 5% larger than a card, which leaves a gap between cards; with cardSize
        // 128 the pitch is 134.
        int cellSize = (int) (cardSize * 1.05f);
        int padding = screenWidth / 50;
        this.tileGrid = new ScrollBar(padding, (int) (padding * 3.5f), (columns * cellSize) + padding, screenHeight - (padding * 4), (tiles.length * cardSize) / 2, true);
        addElement(this.tileGrid);
        for (int i5 = 0; i5 < tiles.length; i5++) {
            // Tile i goes to column i % 3 and row i / 3; tile 4, for example, lands in column 1,
            // row 1, at padding + cellSize on both axes.
            int col = i5 % 3;
            int row = i5 / columns;
            int cellX = padding + (col * cellSize);
            int cellY = padding + (row * cellSize);
            Panel slotPanel = new Panel(1, cellX, cellY, cardSize, cardSize);
            slotPanel.addChild(tiles[i5]);
            this.tileGrid.addChild(slotPanel);
        }
        int previewX = (int) (screenWidth * 0.66f);
        int previewW = ((int) (screenWidth * 0.33d)) - padding;
        int previewH = screenHeight - (padding * 2);
        Panel previewFrame = new Panel(previewX, padding, previewW, previewH);
        // The preview uses the frames of the member's own type, and pollResult rebuilds it from
        // the same playerIndex after a refresh request.
        this.preview = new AnimatedSprite(new Point2D(), AnimatedSprite.STATE_IDLE, AnimatedSprite.getFramesOfType(member), true);
        SpritePlayer sprite = this.preview.getMainSprite();
        this.previewView = new TargetMarker(sprite, previewFrame.getWidth() / 3, (int) (previewFrame.getHeight() * 0.85f));
        previewFrame.addChild(this.previewView);
        addElement(previewFrame);
        StateButton backButton = new StateButton(false, 4662, screenWidth, 0);
        backButton.setPressedColor(1, 99);
        addElement(backButton);
    }

    public static void requestRefresh() {
        refreshPending = true;
    }

    @Override // app.ui.Screen2
    public final int pollResult() {
        int result = super.pollResult();
        if (result == 99 || KeyInput.isReleased(4)) {
            SceneManager.pop();
            MusicPlayer.skipTrack();
        }
        if (refreshPending) {
            // The new frames are loaded first, and the marker's target is then read again from the
            // preview, so the marker follows the sprite the preview reports after the update.
            this.preview.update(AnimatedSprite.getFramesOfType(this.playerIndex));
            this.preview.advance(0);
            this.previewView.target = this.preview.getMainSprite();
            ActorRegistry.refreshSlots(this.playerIndex);
            // The flag is cleared only after the rebuild, so one request produces one rebuild.
            refreshPending = false;
        }
        onStep(result);
        return result;
    }

    @Override // app.ui.Screen2
    protected final void onStep(int step) {
        switch (step) {
            case 100:
            case 101:
                // Guests get no hotel shop; for them the screen pops instead.
                if (!ServiceConfig.guest) {
                    SceneManager.push(new app.ui.hotel.ShopScreen());
                    return;
                } else {
                    SceneManager.pop();
                    return;
                }
            default:
                return;
        }
    }
}
