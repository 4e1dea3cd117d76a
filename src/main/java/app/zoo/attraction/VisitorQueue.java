/*
 * Shows one placed zoo item at an attraction, plus its countdown to the item's finish time. The
 * constructor reads zone, type and id from the ZooItem and builds a two-frame main sprite and a
 * shadow sprite. It places both at the zone's building position plus the owner's offset. draw
 * fills hitRect from the view position, renders the sprites and a remaining-time label. update
 * only works while the main sprite overlaps hitRect, so it depends on draw having run. endTime is
 * the timer state: update compares play time against it, and resetTimer pulls it to now.
 */
package app.zoo.attraction;

import app.animation.SpritePlayer;
import app.collision.Rect2;
import app.cooking.NetworkUtils;
import app.ease.Interpolator;
import app.economy.CurrencyTracker;
import app.economy.MersenneTwister;
import app.font.Effects;
import app.font.FontTable;
import app.geometry2.Point2D;
import app.mathutil.StringTable;
import app.render.tiles.TileCache;
import app.scene.overlay.BuildingManager;
import app.viewport2.Camera;
import app.webservice.ResourceCounts;
import app.webservice.ZooItem;

public final class VisitorQueue {
    private ZooItem definition;
    private int zoneId;
    private int kindIndex;
    private int variant;
    private int frame;
    private ResourceCounts owner;
    private SpritePlayer mainSprite;
    private boolean isOccupied;
    private long endTime;
    private Rect2 hitRect;
    private SpritePlayer shadowSprite;
    private int zoneParity;
    private Point2D zoneOrigin;
    private boolean wasOccupied;
    private Interpolator animation;
    private Camera definitionSprite;
    private Camera secondarySprite;
    public int kind;
    private int gridX;
    private int gridY;
    private Point2D originPoint;
    /**
     * Maps itemType to kind. Types 0 and 1 swap, and 2..13 map to themselves. With 14 entries,
     * itemType must be 0..13.
     */
    private static int[] levelIndex = {1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    /**
     * Indexed [itemType][itemId] with 14 rows of uneven length (1 to 31 entries), so itemId must
     * fit within the row for its type.
     */
    public static short[][] frameTable = {{15885, 15886, 15887}, {15709},
            {15695, 15696, 15697, 15698, 15699, 15700, 15701, 15702, 15703, 15704, 15705, 15706, 15707, 15708},
            {15709, 15710, 15711, 15712, 15713, 15714, 15715, 15716, 15719, 15720, 15717, 15718, 15721, 15722},
            {15723, 15724, 15725, 15726, 15727, 15728, 15729, 15730, 15731, 15732, 15733, 15734, 15735, 15736},
            {15737, 15738, 15739, 15740, 15741, 15742, 15743, 15744, 15746, 15747, 15748, 15745, 15749, 15750},
            {15751, 15752, 15753, 15754, 15755, 15757, 15756, 15758, 15759, 15760, 15761, 15762, 15763, 15764},
            {15765, 15766, 15767, 15768, 15769, 15770, 15771, 15772, 15773, 15774, 15775, 15776, 15778, 15777},
            {-291, 15779, 15780, 15781, 15782, 15783, 15784, 15790, 15785, 15786, 15787, 15788, 15789, 15791, 15792,
            16518, 16519, 16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532,
            16533},
            {15793, 15794, 15795, 15796, 15797, 15798, 15799, 15800, 15801, 15802, 15803, 15804, 15805, 16518, 16519,
            16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533},
            {15806, 15807, 15808, 15809, 15810, 15811, 15812, 15813, 15814, 15815, 15816, 15817, 15818, 16518, 16519,
            16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533},
            {15819, 15820, 15821, 15822, 15823, 15824, 15825, 15827, 15828, 15829, 15826, 15830, 15831, 16534, 16535,
            16536, 16537, 16538},
            {15832, 15833, 15834, 15835, 15836, 15837, 15838, 15839, 15840, 15841, 15842, 15843, 15844, 16534, 16535,
            16536, 16537, 16538},
            {15847, 15848, 15849, 15850, 15851, 15845, 15846, 15852, 15853, 15854, 15855, 15856, 15857, 16534, 16535,
            16536, 16537, 16538}};
    /**
     * Holds the same rows as frameTable. The constructor reads the same [itemType][itemId] cell
     * from both tables to form the sprite's two frames.
     */
    public static short[][] frameTableCopy = {{15885, 15886, 15887}, {15709},
            {15695, 15696, 15697, 15698, 15699, 15700, 15701, 15702, 15703, 15704, 15705, 15706, 15707, 15708},
            {15709, 15710, 15711, 15712, 15713, 15714, 15715, 15716, 15719, 15720, 15717, 15718, 15721, 15722},
            {15723, 15724, 15725, 15726, 15727, 15728, 15729, 15730, 15731, 15732, 15733, 15734, 15735, 15736},
            {15737, 15738, 15739, 15740, 15741, 15742, 15743, 15744, 15746, 15747, 15748, 15745, 15749, 15750},
            {15751, 15752, 15753, 15754, 15755, 15757, 15756, 15758, 15759, 15760, 15761, 15762, 15763, 15764},
            {15765, 15766, 15767, 15768, 15769, 15770, 15771, 15772, 15773, 15774, 15775, 15776, 15778, 15777},
            {-291, 15779, 15780, 15781, 15782, 15783, 15784, 15790, 15785, 15786, 15787, 15788, 15789, 15791, 15792,
            16518, 16519, 16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532,
            16533},
            {15793, 15794, 15795, 15796, 15797, 15798, 15799, 15800, 15801, 15802, 15803, 15804, 15805, 16518, 16519,
            16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533},
            {15806, 15807, 15808, 15809, 15810, 15811, 15812, 15813, 15814, 15815, 15816, 15817, 15818, 16518, 16519,
            16520, 16521, 16522, 16523, 16524, 16525, 16526, 16527, 16528, 16529, 16530, 16531, 16532, 16533},
            {15819, 15820, 15821, 15822, 15823, 15824, 15825, 15827, 15828, 15829, 15826, 15830, 15831, 16534, 16535,
            16536, 16537, 16538},
            {15832, 15833, 15834, 15835, 15836, 15837, 15838, 15839, 15840, 15841, 15842, 15843, 15844, 16534, 16535,
            16536, 16537, 16538},
            {15847, 15848, 15849, 15850, 15851, 15845, 15846, 15852, 15853, 15854, 15855, 15856, 15857, 16534, 16535,
            16536, 16537, 16538}};
    private static int baseScale;

    public VisitorQueue(ZooItem definition, ResourceCounts owner) {
        // baseScale is static, so each new queue rewrites the margin that every instance's draw
        // uses.
        baseScale = 320;
        // attractionNr mod 2 picks the draw group that renders this item. Under Java's remainder,
        // a negative attractionNr gives -1.
        this.zoneParity = definition.attractionNr % 2;
        kind = levelIndex[definition.itemType];
        originPoint = new Point2D();
        hitRect = new Rect2();
        this.definition = definition;
        this.zoneId = definition.attractionNr;
        zoneOrigin = new Point2D(BuildingManager.positionFor(zoneId));
        kindIndex = definition.itemType;
        this.variant = definition.itemId;
        this.frame = 0;
        this.owner = owner;
        wasOccupied = false;
        endTime = definition.finishTime;
        this.shadowSprite = new SpritePlayer((short) 0x38ED);
        this.shadowSprite.setFromPacked(0x1311);
        short[] frames = new short[]{frameTable[kindIndex][variant], frameTableCopy[kindIndex][variant]};
        this.mainSprite = new SpritePlayer(frames);
        this.mainSprite.setFrame(0);
        // The owner's spriteOffset shifts the packed value 0x1C9D per owner. The same sum feeds
        // the grid column and row.
        int xy = this.owner.spriteOffset + 0x1C9D;
        this.mainSprite.setFromPacked(xy);
        this.mainSprite.setOpacity(MersenneTwister.nextIntInRange(0, 1000));
        gridX = Effects.gridColumn(xy);
        gridY = Effects.gridRow(xy);
        // Must run after both sprites are created, since it positions each of them.
        updatePosition();
        // The start hook runs only when the finish time is still ahead and the network is not
        // offline.
        int diff = (int) (endTime - CurrencyTracker.playTimeSeconds());
        if (diff > 0 && !NetworkUtils.isOffline()) {
            StringTable.getString(3670033);
            int zone = this.zoneId;
            int ownerIndex = this.owner.index;
            CurrencyTracker.onStart();
        }
    }

    private void updatePosition() {
        Point2D building = BuildingManager.positionFor(zoneId);
        // Recomputed from BuildingManager on each call. For example, building (400, 300) with
        // owner offset (20, -10) puts both sprites at (420, 290).
        this.originPoint.set(building.x + owner.offsetX, building.y + owner.offsetY);
        this.mainSprite.setPosition(originPoint);
        shadowSprite.setPosition(originPoint);
    }

    public final int getVariant() {
        return variant;
    }

    public final long getRemainingMillis() {
        // Clamped at 0 once play time reaches endTime. The result is in the same units as
        // playTimeSeconds and finishTime.
        return Math.max(0, endTime - CurrencyTracker.playTimeSeconds());
    }

    public final ZooItem getDefinition() {
        return definition;
    }

    public final ResourceCounts getOwner() {
        return owner;
    }

    /**
     * After this, getRemainingMillis returns 0 and the next update marks the item not occupied.
     */
    public final void resetTimer() {
        endTime = CurrencyTracker.playTimeSeconds();
        int zone = this.zoneId;
        int ownerIndex = owner.index;
        CurrencyTracker.onStop();
    }

    /**
     * Returns the value cached by the last update, not a fresh time check.
     */
    public final boolean isCountingDown() {
        return isOccupied;
    }

    /**
     * Returns zoneId, the attraction number taken from the definition.
     */
    public final int getKind() {
        return zoneId;
    }

    public final void update(int deltaMs) {
        // Only draw fills hitRect, so an item outside the last drawn view is neither animated nor
        // has its occupied state refreshed.
        if (mainSprite.intersects(hitRect)) {
            isOccupied = CurrencyTracker.playTimeSeconds() < endTime;
            updatePosition();
            // While the timer runs, the item is drawn translucent (alpha 85 of 255) with its
            // shadow shown. Once finished, it is fully opaque and the shadow is hidden.
            int alpha = isOccupied ? 85 : 255;
            mainSprite.alpha = alpha;
            mainSprite.advance(deltaMs);

            shadowSprite.visible = isOccupied;
            shadowSprite.advance(deltaMs);

            // When a play of frame 1 finishes, the sprite drops back to frame 0.
            if (mainSprite.frames.isFinished() && mainSprite.currentFrame == 1) {
                mainSprite.setFrame(0);
            }

            // All three objects are stepped under a single null check on definitionSprite, so they
            // must be set together.
            if (definitionSprite != null) {
                secondarySprite.finishTransition();
                definitionSprite.finishTransition();
                animation.advance();
            }

            boolean visible = true;
            // The main sprite is hidden while BuildingManager reports the zone open, and shown
            // otherwise.
            visible = BuildingManager.isOpen(zoneId) ? false : visible;
            mainSprite.visible = visible;
        }
    }

    public final void draw(int groupIndex, Point2D position) {
        if (zoneParity == groupIndex) {
            hitRect.left = position.x - baseScale;
            hitRect.top = position.y - baseScale;
            // The margin grows the 1280x768 view on all sides. With position (0, 0) and baseScale
            // 320, the rect spans x -320..1600 and y -320..1088.
            hitRect.right = hitRect.left + 1280 + baseScale * 2;
            hitRect.bottom = hitRect.top + 768 + baseScale * 2;
            if (mainSprite.intersects(hitRect)) {
                mainSprite.draw(position, 0);
                shadowSprite.draw(position, 0);
                // The long remaining value is narrowed to int, and the label is only drawn while
                // it is positive.
                int diff = (int) getRemainingMillis();
                if (diff > 0) {
                    int cx = shadowSprite.getTarget().x;
                    int cy = shadowSprite.getTarget().y;
                    int tx = shadowSprite.getPosition().x - position.x;
                    int ty = shadowSprite.getPosition().y - position.y - cy;
                    String text = CurrencyTracker.formatDuration(diff);
                    // The text is centred on tx by subtracting half its measured width at font 2,
                    // and placed 26 above ty. ty is the shadow's screen y less its target y.
                    TileCache.drawSprite(tx - FontTable.measureText(text, 2) / 2, ty - 26, FontTable.measureText(text, 2), 65536, text, 2, 0, 65536, true);
                }
            }
        }
    }

    public final boolean isClickable(Point2D point) {
        // Both checks are needed, so a sprite hidden by update cannot be clicked even when the
        // point lies inside it.
        return mainSprite.containsPoint(point) && mainSprite.visible;
    }
}
