/*
 * Maps screen-relative coordinates onto a shared world origin and runs a map scene held in static
 * lists. It hit-tests those lists (guests, zones, stations, enemies, creatures, bubbles, progress
 * bars) or hands the point to lookup helpers. initialize must run first because it creates origin,
 * shade and every list the other methods read. reset releases them and sets them to null again.
 * update advances each list once per frame and prunes finished entries, and render draws them back
 * to front, then paints two fog layers using the current shade value. The locked flag set in
 * initialize turns off tile, prompt and progress-bar picks and chooses which HUD render draws at
 * the end.
 */
package app.game.hud.panel2;

import app.core.state.HudLabels;
import app.core.state.ServerConfig;
import app.cooking.view.BubbleSprite;
import app.cooking.view.BuffetManager;
import app.cooking.view.Creature;
import app.cooking.view.CookingPanel;
import app.cooking.view.CookingStation;
import app.cooking.view.CountdownPanel;
import app.cooking.view.EnemyBrain;
import app.cooking.view.GuestPanel;
import app.cooking.view.ProgressMeter;
import app.cooking.view.Projectile;
import app.cooking.view.SquadHolder;
import app.cooking.view.StatusIndicator;
import app.game.soap.EventEntry;
import app.game.soap.TimedDetails;
import app.geom2.Vector2i;
import app.graphics.TextRenderer;
import app.interpolation.Interpolator;
import app.media.Sprite;
import app.ui.screen4.ScoreScreen;
import app.viewport.Viewport;
import b.a.a.d.p.geometry.Rect2;
import game.fog.FogGrid;
import ItemList.ObjectList;

public final class MapPicker {

    /**
     * setLayer compares its argument against altLayer to choose the shade target, and initialize
     * starts layer at defaultLayer; both are public and mutable, so changing altLayer changes
     * which layer value makes the scene appear.
     */
    public static int defaultLayer = 0;
    public static int altLayer = 1;

    /**
     * World offset added to every relative coordinate. The same instance is passed to the draw and
     * update calls, so it is null before initialize and after reset.
     */
    private static Vector2i origin;
    /**
     * Created in initialize from 255 and 15. Its target decides whether render draws the scene,
     * and its value is passed to the two fog draws.
     */
    private static Interpolator shade;
    private static int layer;
    /**
     * Copied from initialize's argument. When true, toMapPoint returns null, isWalkable returns
     * false, pickGroupK returns null, and render draws the Resources sprites instead of the prompt
     * and HUD panel.
     */
    private static boolean locked;

    /**
     * The locked check happens before any lookup, so BoardManager is not consulted while locked;
     * otherwise, with origin (100,40) and input (5,7), the tile at (105,47) is looked up.
     */
    public static Vector2i toMapPoint(int relativeX, int relativeY) {
        return !locked ? BoardManager.findTile(new Vector2i(origin.x + relativeX, origin.y + relativeY))
                : null;
    }

    /**
     * Unlike toMapPoint, there is no locked check here; the world point goes straight to
     * SlotManager.
     */
    public static StatusIndicator pickGroupM(int relativeX, int relativeY) {
        return SlotManager.findSlotAt(new Vector2i(origin.x + relativeX, origin.y + relativeY));
    }

    /**
     * Builds a box from the point minus 25 to the point plus 25 on each axis and returns the first
     * guest, in list order, whose handleClick accepts it. Guests after a hit are never asked, and
     * null is returned when none accepts.
     */
    public static GuestPanel pickGroupF(int relativeX, int relativeY) {
        Vector2i worldPointl = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int guestListSize = SpawnFactory.entries.getSize();
        GuestPanel retGuestPanel = null;
        Rect2 hitR = new Rect2(worldPointl.x - 25, worldPointl.y - 25, worldPointl.x + 25,
                worldPointl.y + 25);
        for (int i = 0; i < guestListSize; i++) {
            GuestPanel curGuestPanel = (GuestPanel) SpawnFactory.entries.get(i);
            // Empty slots in the list are skipped rather than ending the search.
            if (curGuestPanel != null && curGuestPanel.handleClick(hitR)) {
                retGuestPanel = curGuestPanel;
                break;
            }
        }
        return retGuestPanel;
    }

    /**
     * Zones are tested with the exact world point, not a box; the first zone whose onClick returns
     * true wins.
     */
    public static CountdownPanel pickGroupN(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int listSize = ZoneRegistry.zones.getSize();
        CountdownPanel retPanel = null;
        for (int i = 0; i < listSize; i++) {
            CountdownPanel curPanel = (CountdownPanel) ZoneRegistry.zones.get(i);
            if (curPanel != null && curPanel.onClick(worldPoint)) {
                retPanel = curPanel;
                break;
            }
        }
        return retPanel;
    }

    /**
     * Acts on the first queued station whose active index equals eventKind, and both branches
     * return, so later matches are left alone. A positive index only updates that station's
     * remaining value. Zero or less removes it: it finds the saved timed detail with the same
     * placement and floor, updates SpriteRegistry, then drops the station from the queue. Nothing
     * happens if no station matches.
     */
    public static void removeByKind(int eventKind, int index) {
        int itemCount = PendingActions.queue.getSize();
        for (int i = 0; i < itemCount; i++) {
            CookingStation curItem = (CookingStation) PendingActions.queue.get(i);
            if (curItem != null && curItem.getActiveIndex() == eventKind) {
                if (index <= 0) {
                    TimedDetails[] curDetails = ServerConfig.gameData.timedDetails;
                    int deleIndex = -1;
                    for (int j = 0; j < curDetails.length; j++) {
                        TimedDetails curDetailsItem = curDetails[j];
                        // A detail matches only when both its placement equals the station's
                        // active index and its floorNr equals the station's owner id; the first
                        // such detail is taken.
                        if (curDetailsItem.placement == curItem.getActiveIndex()
                                && curDetailsItem.floorNr == curItem.getOwnerId()) {
                            deleIndex = j;
                            break;
                        }
                    }
                    // Runs before the removals, reading owner and level from the station that is
                    // about to leave the queue.
                    SpriteRegistry.setValue(curItem.getOwnerId(), curItem.getLevel(), eventKind);
                    PendingActions.queue.removeAt(i);
                    // This removal uses the position found in the timedDetails array, not the
                    // queue position i used on the line above.
                    PendingActions.removeAt(deleIndex);
                    return;
                }
                // For example, removeByKind(k, 3) sets remaining to 3 and keeps the station
                // queued.
                curItem.setRemaining(index);
                return;
            }
        }
    }

    /**
     * Exact-point test against each station's contains; the first station in queue order is
     * returned, or null.
     */
    public static CookingStation pickGroupD(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int itemCount = PendingActions.queue.getSize();
        CookingStation retItem = null;
        for (int i = 0; i < itemCount; i++) {
            CookingStation curItem = (CookingStation) PendingActions.queue.get(i);
            if (curItem != null && curItem.contains(worldPoint)) {
                retItem = curItem;
                break;
            }
        }
        return retItem;
    }

    /**
     * Uses the same 50-unit box as pickGroupF but calls intersects instead of handleClick and only
     * reports whether any guest was hit.
     */
    public static boolean hitsGroupF(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int guestListSize = SpawnFactory.entries.getSize();
        boolean retB = false;
        Rect2 hitR = new Rect2(worldPoint.x - 25, worldPoint.y - 25, worldPoint.x + 25,
                worldPoint.y + 25);
        for (int i = 0; i < guestListSize; i++) {
            GuestPanel curGuestPanel = (GuestPanel) SpawnFactory.entries.get(i);
            if (curGuestPanel != null && curGuestPanel.intersects(hitR)) {
                retB = true;
                break;
            }
        }
        return retB;
    }

    /**
     * Thin delegation: only the origin offset is applied here, and the lookup itself is
     * SpriteRegistry's.
     */
    public static SquadHolder pickGroupA(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        SquadHolder retHolder = SpriteRegistry.findByPoint(worldPoint);
        return retHolder;
    }

    /**
     * Same pattern as pickGroupA, with the offset point passed to MapMarkers.
     */
    public static CookingPanel pickGroupC(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        CookingPanel retPanel = MapMarkers.findMarkerAt(worldPoint);
        return retPanel;
    }

    /**
     * Exact-point search over DrawQueue in list order; the first bubble whose containsPoint is
     * true is returned.
     */
    public static BubbleSprite pickGroupG(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int listSize = DrawQueue.items.getSize();
        BubbleSprite retPanel = null;
        int i = 0;
        while (i < listSize) {
            BubbleSprite curSprite = (BubbleSprite) DrawQueue.items.get(i);
            if (curSprite != null && curSprite.containsPoint(worldPoint)) {
                retPanel = curSprite;
                break;
            }
            i++;
        }
        return retPanel;
    }

    /**
     * Copies the coordinates into the existing origin rather than keeping the argument, so later
     * changes to originPoint do not move the view; origin must already exist, so call this only
     * after initialize.
     */
    public static void setOrigin(Vector2i originPoint) {
        origin.x = originPoint.x;
        origin.y = originPoint.y;
    }

    /**
     * The box here spans 30 units each way, wider than the 25 used for guests, creatures and
     * progress bars; the first enemy whose tryAttack accepts it is returned.
     */
    public static EnemyBrain pickGroupJ(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        Rect2 hitR = new Rect2(worldPoint.x - 30, worldPoint.y - 30, worldPoint.x + 30,
                worldPoint.y + 30);
        int listSize = ObjectRegistry.entries.getSize();
        EnemyBrain retActor = null;
        int i = 0;
        while (i < listSize) {
            EnemyBrain curActor = (EnemyBrain) ObjectRegistry.entries.get(i);
            if (curActor != null && curActor.tryAttack(hitR)) {
                retActor = curActor;
                break;
            }
            i++;
        }
        return retActor;
    }

    /**
     * Same 30-unit box as pickGroupJ but uses isHit and only reports whether any enemy matched.
     */
    public static boolean hitsGroupJ(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        Rect2 hitR = new Rect2(worldPoint.x - 30, worldPoint.y - 30, worldPoint.x + 30,
                worldPoint.y + 30);
        int listSize = ObjectRegistry.entries.getSize();
        boolean retB = false;
        int i = 0;
        while (i < listSize) {
            EnemyBrain curActor = (EnemyBrain) ObjectRegistry.entries.get(i);
            if (curActor != null && curActor.isHit(hitR)) {
                retB = true;
                break;
            }
            i++;
        }
        return retB;
    }

    /**
     * Returns false while locked; otherwise the result is PromptPanel's answer for the offset
     * world point.
     */
    public static boolean isWalkable(int relativeX, int relativeY) {
        return !locked ? PromptPanel.isPointInPrompt(new Vector2i(origin.x + relativeX, origin.y + relativeY))
                : false;
    }

    /**
     * At most one creature is affected per call: the first one colliding with the 25-unit box gets
     * die() and the loop stops. Removal from SharedList happens later in update, once an entry
     * reports isFinished.
     */
    public static boolean activateGroupE(int relativeX, int relativeY) {
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        int rollCount = SharedList.entries.getSize();
        boolean retB = false;
        Rect2 targetR = new Rect2(worldPoint.x - 25, worldPoint.y - 25, worldPoint.x + 25,
                worldPoint.y + 25);
        for (int i = 0; i < rollCount; i++) {
            Creature dice = (Creature) SharedList.entries.get(i);
            if (dice != null && dice.collidesWith(targetR)) {
                dice.die();
                retB = true;
                break;
            }
        }
        return retB;
    }

    /**
     * The locked check comes before any point is built. The list size is read on every pass, and
     * the first bar whose isHit accepts the box is returned directly.
     */
    public static ProgressMeter pickGroupK(int relativeX, int relativeY) {
        if (locked)
            return null;
        Vector2i worldPoint = new Vector2i(origin.x + relativeX, origin.y + relativeY);
        Rect2 hitR = new Rect2(worldPoint.x - 25, worldPoint.y - 25, worldPoint.x + 25,
                worldPoint.y + 25);
        for (int i = 0; i < ItemTracker.entries.getSize(); i++) {
            ProgressMeter curBar = (ProgressMeter) ItemTracker.entries.get(i);
            if (curBar != null && curBar.isHit(hitR))
                return curBar;
        }
        return null;
    }

    /**
     * ObjectRegistry and ItemTracker lists are cleared before being set to null, while the other
     * lists are only set to null. Afterwards, every pick, update and render call dereferences null
     * until initialize runs again.
     */
    public static void reset() {
        HudLayout.release();
        ObjectRegistry.entries.clear();
        ObjectRegistry.entries = null;
        SpawnFactory.entries = null;
        DrawQueue.items = null;
        ZoneRegistry.zones = null;
        ObjectLookup.objects = null;
        BoardManager.release();
        HudPanel.releaseBackdrops();
        WorldRenderer.dispose();
        SharedList.entries = null;
        ItemTracker.entries.clear();
        ItemTracker.entries = null;
        SlotManager.clear();
        MapMarkers.clear();
        SpriteRegistry.release();
        PendingActions.queue = null;
        PromptPanel.destroyPrompt();
        Anchor.release();
        origin = null;
        // Releases the same start and count pairs as the first twelve reserve calls in initialize.
        app.graphics.Effects.release(1224, 23);
        app.graphics.Effects.release(1247, 20);
        app.graphics.Effects.release(1267, 20);
        app.graphics.Effects.release(1287, 20);
        app.graphics.Effects.release(1307, 20);
        app.graphics.Effects.release(3026, 20);
        app.graphics.Effects.release(3046, 20);
        app.graphics.Effects.release(3066, 20);
        app.graphics.Effects.release(3086, 20);
        app.graphics.Effects.release(3106, 20);
        app.graphics.Effects.release(3126, 20);
        app.graphics.Effects.release(9412, 20);
    }

    /**
     * Advances the scene in a fixed order: guests (then pruned), enemies, zones, projectiles (one
     * expired removed), bubbles, board and HUD, resource fades, creatures (then pruned), trackers,
     * slots, markers, sprites, stations, prompt and anchor. shade is advanced last.
     */
    public static void update(int dt) {
        HudLayout.reset();
        int guestListSize = SpawnFactory.entries.getSize();
        for (int i = 0; i < guestListSize; i++) {
            GuestPanel curGuestPanel = (GuestPanel) SpawnFactory.entries.get(i);
            if (curGuestPanel != null)
                curGuestPanel.update(dt);
        }
        // After a removal the size is re-read and i is set to -1, so the loop restarts from index
        // 0 and never skips the entry that shifted into the freed slot. For example, [a, b
        // exiting, c exiting] removes b, restarts, removes c, restarts and ends.
        for (int i = 0; i < guestListSize; i++) {
            GuestPanel curGuestPanel = (GuestPanel) SpawnFactory.entries.get(i);
            if (curGuestPanel != null && curGuestPanel.isExiting()) {
                SpawnFactory.entries.removeAt(i);
                guestListSize = SpawnFactory.entries.getSize();
                i = -1;
            }
        }
        for (int i = 0; i < ObjectRegistry.entries.getSize(); i++) {
            EnemyBrain curActor = (EnemyBrain) ObjectRegistry.entries.get(i);
            if (curActor != null)
                curActor.update(dt);
        }
        int rollListSize = ZoneRegistry.zones.getSize();
        for (int i = 0; i < rollListSize; i++) {
            CountdownPanel curDice = (CountdownPanel) ZoneRegistry.zones.get(i);
            if (curDice != null)
                curDice.update(dt);
        }
        int eventListSize = ObjectLookup.objects.getSize();
        for (int i = 0; i < eventListSize; i++) {
            Projectile curEvent = (Projectile) ObjectLookup.objects.get(i);
            if (curEvent != null)
                curEvent.advance(dt);
        }
        // The break lets at most one expired projectile go per frame, and any others wait for
        // later frames. Stopping right after removeAt also keeps the cached eventListSize from
        // running past the shortened list.
        for (int i = 0; i < eventListSize; i++) {
            Projectile curOjb = (Projectile) ObjectLookup.objects.get(i);
            if (curOjb != null && curOjb.isExpired()) {
                // drop the matching entry from the saved event list
                EventEntry[] curEventEntry = ServerConfig.gameData.eventEntries;
                int deleIndex = -1;
                for (int j = 0; j < curEventEntry.length; j++) {
                    EventEntry curEntry = curEventEntry[j];
                    // A saved entry matches when its eventId equals the projectile spec's id and
                    // its level equals the projectile's tile; only the first match is nulled.
                    if (curEntry.eventId == curOjb.getSpec().id
                            && curEntry.level == curOjb.getTile()) {
                        curEventEntry[j] = null;
                        deleIndex = j;
                        break;
                    }
                }
                // Copies every non-null entry, in order, into an array one shorter. For example,
                // four entries with index 1 nulled become [e0, e2, e3]. When nothing matched, the
                // saved array is left as is, but the projectile is still removed.
                if (deleIndex != -1) {
                    EventEntry[] tmpArr = new EventEntry[curEventEntry.length - 1];
                    int CombatLogdx = 0;
                    for (int j = 0; j < curEventEntry.length; j++) {
                        EventEntry curEntry = curEventEntry[j];
                        if (curEntry != null) {
                            tmpArr[CombatLogdx] = curEntry;
                            CombatLogdx++;
                        }
                    }
                    ServerConfig.gameData.eventEntries = tmpArr;
                }
                ObjectLookup.objects.removeAt(i);
                break;
            }
        }
        int spriteListSize = DrawQueue.items.getSize();
        for (int i = 0; i < spriteListSize; i++) {
            BubbleSprite curSpriteSheet = (BubbleSprite) DrawQueue.items.get(i);
            if (curSpriteSheet != null)
                curSpriteSheet.update(dt);
        }
        BoardManager.tick(dt);
        HudPanel.updateHud(dt);
        // Each timer is advanced just before its value is copied into a sprite's alpha, so
        // scrollTimer drives buttonSprite and buttonTimer drives panelSprite within the same
        // frame.
        Resources.iconSprite.advance(dt);
        Resources.buttonSprite.advance(dt);
        Resources.scrollTimer.advance();
        Resources.buttonSprite.alpha = Resources.scrollTimer.value;
        Resources.panelSprite.advance(dt);
        Resources.buttonTimer.advance();
        Resources.panelSprite.alpha = Resources.buttonTimer.value;
        Resources.panelTex.advance();
        Resources.overlayTex.advance();
        Resources.buttonTex.advance();
        // A dirty buffet starts buttonSprite fading toward 0, adds one to the frame count shown in
        // the locked HUD, and clears the flag, so each dirty mark counts once.
        if (BuffetManager.instance != null && BuffetManager.instance.dirty) {
            Resources.scrollTimer.setTarget(0);
            Resources.frame++;
            BuffetManager.instance.dirty = false;
        }
        // Clearing buttonPressed makes this fade of panelSprite toward 0 fire only once after the
        // score is submitted.
        if (Resources.buttonPressed && ScoreScreen.submitted) {
            Resources.buttonTimer.setTarget(0);
            Resources.buttonPressed = false;
        }
        // WorldRenderer receives the shared origin object itself, after the board and HUD have
        // ticked.
        WorldRenderer.update(origin);
        for (int i = 0; i < SharedList.entries.getSize(); i++) {
            Creature curCreature = (Creature) SharedList.entries.get(i);
            if (curCreature != null) {
                curCreature.tick(dt);
            }
        }
        // Prunes finished creatures with the same restart-from-zero pattern used for exiting
        // guests.
        int creatureListSize = SharedList.entries.getSize();
        for (int i = 0; i < creatureListSize; i++) {
            Creature curCreature = (Creature) SharedList.entries.get(i);
            if (curCreature != null && curCreature.isFinished()) {
                SharedList.entries.removeAt(i);
                creatureListSize = SharedList.entries.getSize();
                i = -1;
            }
        }
        ItemTracker.applyToAll(dt);
        SlotManager.updateSlots(dt);
        MapMarkers.tick(dt);
        SpriteRegistry.tickAll(dt);
        // Stations are only ticked here, never pruned; they leave the queue through removeByKind.
        int itemCount = PendingActions.queue.getSize();
        int i = 0;
        while (i < itemCount) {
            CookingStation curItem = (CookingStation) PendingActions.queue.get(i);
            if (curItem != null) {
                curItem.tick(dt);
            }
            i++;
        }
        PromptPanel.updatePrompt(dt);
        Anchor.reset();
        // Advanced last, so the fog alpha render reads reflects this frame's step toward the
        // target set in setLayer.
        shade.advance();
    }

    /**
     * altLayer gives target 0 and any other value gives 255, and shade moves toward it on each
     * update. With the defaults, setLayer(1) sets target 0, which lets render draw the scene;
     * setLayer(0) sets 255, which stops it.
     */
    public static void setLayer(int layer) {
        MapPicker.layer = layer;
        int curValue = layer == altLayer ? 0 : 255;
        shade.setTarget(curValue);
    }

    /**
     * Must run before every other method, since it creates origin, shade and each list they read.
     * The argument becomes locked and is also copied into ObjectRegistry.ready,
     * SpawnFactory.enabled, ItemTracker.ready, MapMarkers' visibility and createHud.
     */
    public static void initialize(boolean init) {
        locked = init;
        app.graphics.Effects.reserve(1224, 23);
        app.graphics.Effects.reserve(1247, 20);
        app.graphics.Effects.reserve(1267, 20);
        app.graphics.Effects.reserve(1287, 20);
        app.graphics.Effects.reserve(1307, 20);
        app.graphics.Effects.reserve(3026, 20);
        app.graphics.Effects.reserve(3046, 20);
        app.graphics.Effects.reserve(3066, 20);
        app.graphics.Effects.reserve(3086, 20);
        app.graphics.Effects.reserve(3106, 20);
        app.graphics.Effects.reserve(3126, 20);
        app.graphics.Effects.reserve(9412, 20);
        app.graphics.Effects.reserve(5240, 30);
        app.graphics.Effects.reserve(5270, 30);
        app.graphics.Effects.reserve(5300, 60);
        app.graphics.Effects.reserve(5360, 4);
        app.graphics.Effects.reserve(5364, 6);
        app.graphics.Effects.reserve(5370, 76);
        app.graphics.Effects.reserve(5446, 5);
        app.graphics.Effects.reserve(3147, 79);
        app.graphics.Effects.reserve(3226, 68);
        app.graphics.Effects.reserve(3740, 49);
        app.graphics.Effects.reserve(3789, 125);
        app.graphics.Effects.reserve(3981, 133);
        app.graphics.Effects.reserve(4227, 93);
        app.graphics.Effects.reserve(4320, 37);
        app.graphics.Effects.reserve(4492, 16);
        app.graphics.Effects.reserve(4512, 1);
        app.graphics.Effects.reserve(5731, 7);
        app.graphics.Effects.reserve(5738, 28);
        app.graphics.Effects.reserve(5713, 4);
        app.graphics.Effects.reserve(5717, 14);
        app.graphics.Effects.reserve(5924, 11);
        app.graphics.Effects.reserve(2685, 6);
        // shade starts at 255, so render skips the scene until setLayer lowers the target below
        // 250.
        layer = defaultLayer;
        origin = new Vector2i();
        shade = new Interpolator(255, 15);
        HudLayout.layout();
        boolean curLayer = locked;
        ObjectRegistry.entries = new ObjectList();
        ObjectRegistry.ready = curLayer;
        boolean curLayerl = locked;
        SpawnFactory.entries = new ObjectList();
        SpawnFactory.enabled = curLayerl;
        DrawQueue.items = new ObjectList();
        ZoneRegistry.zones = new ObjectList();
        ObjectLookup.objects = new ObjectList();
        BoardManager.initialize();
        HudPanel.createHud(locked);
        WorldRenderer.init();
        // Positions derive from the FogGrid origin. With that origin at (0,0), the icon sits at
        // (922,38), the panel sprite at (38,38) and the button sprite at (152,38); the icon
        // viewport is 15 to the right of the button, and overlayTex is 66 below panelTex at
        // (960,76).
        int panelBaseX = FogGrid.originX + 960 - 38;
        int panelBaseY = FogGrid.originY + 38;
        Resources.iconSprite = new Sprite((short) 14532);
        Resources.iconSprite.setPosition(panelBaseX, panelBaseY);
        Resources.iconSprite.setTransform(4658);
        Resources.panelSprite = new Sprite((short) 14535);
        Resources.panelSprite.setPosition(FogGrid.originX + 38, panelBaseY);
        Resources.panelSprite.setTransform(4658);
        Resources.buttonSprite = new Sprite((short) 14533);
        Resources.buttonSprite.setPosition(FogGrid.originX + 38 + 114, panelBaseY);
        Resources.buttonSprite.setTransform(4658);
        Resources.iconTex = new Viewport(4712);
        Resources.iconTex.setPosition(
                FogGrid.originX + 38 + 114 + 15, FogGrid.originY + 38);
        Resources.buttonTex = new Viewport(4634);
        Resources.buttonTex.setPosition(FogGrid.originX + 38 + 114,
                FogGrid.originY + 38);
        Resources.panelTex = new Viewport(4689);
        Resources.overlayTex = new Viewport(4690);
        Resources.panelTex.setPosition(FogGrid.originX + 960,
                FogGrid.originY + 72 + 4);
        Resources.overlayTex.setPosition(FogGrid.originX + 960,
                FogGrid.originY + 72 + 4 + 66);
        // The tag and frame count are the text render prints in locked mode; update raises frame
        // further when the buffet is dirty.
        Resources.pendingTag = ServerConfig.gameData.profile.tag;
        Resources.frame = ServerConfig.gameData.currentFrame;
        // dx becomes 1 when some backup record's id equals stateCode, and dx3 becomes 1 when the
        // backup profile id appears among gameData.knownIds. Each loop stops at its first match
        // through the extra loop condition, and both stay 0 when there is no backup data.
        int dx = 0;
        int dx3 = 0;
        if (ServerConfig.backupGameData != null) {
            for (int i = 0; i < ServerConfig.backupGameData.records.length
                    && dx == 0; i++) {
                if (ServerConfig.stateCode == ServerConfig.backupGameData.records[i].id) {
                    dx = 1;
                }
            }
            for (int i = 0; i < ServerConfig.gameData.knownIds.length
                    && dx3 == 0; i++) {
                if (ServerConfig.backupGameData.profile.id == ServerConfig.gameData.knownIds[i].id) {
                    dx3 = 1;
                }
            }
        }
        // With no backup data both flags end up true, so buttonSprite and panelSprite both start
        // visible. A matching record alone hides panelSprite, and a known profile id alone hides
        // buttonSprite.
        Resources.muted = dx3 == 0;
        Resources.buttonPressed = dx != 0 ? false : true;
        // Both timers start at 0 and head toward 255, so the two sprites fade in through the alpha
        // copies made in update.
        Resources.scrollTimer = new Interpolator(0, 15);
        Resources.scrollTimer.setTarget(255);
        Resources.buttonSprite.visible = Resources.muted;
        Resources.buttonTimer = new Interpolator(0, 15);
        Resources.buttonTimer.setTarget(255);
        Resources.panelSprite.visible = Resources.buttonPressed;
        SharedList.entries = new ObjectList();
        boolean curLayer5 = locked;
        ItemTracker.entries = new ObjectList();
        ItemTracker.ready = curLayer5;
        SlotManager.initSlots();
        MapMarkers.setVisible(locked);
        SpriteRegistry.initialize();
        PendingActions.queue = new ObjectList();
        PromptPanel.createPrompt();
        Anchor.layout();
    }

    /**
     * WorldRenderer and the two fog layers are always drawn; everything between them is drawn only
     * while shade's target is below 250. Creatures, guests and enemies come late, and the HUD is
     * drawn over them.
     */
    public static void render() {
        WorldRenderer.draw();
        // This tests the target, not the current value, so the scene stops drawing as soon as
        // setLayer picks 255, even while shade.value is still fading.
        if (shade.target < 250) {
            Vector2i curPoint = origin;
            HudLayout.scrollHud(curPoint);
            BoardManager.paintTiles(curPoint);
            curPoint = origin;
            for (int i = 0; i < ZoneRegistry.zones.getSize(); i++) {
                CountdownPanel curPanel = (CountdownPanel) ZoneRegistry.zones.get(i);
                if (curPanel != null)
                    curPanel.draw(curPoint);
            }
            MapMarkers.drawMarkers(origin);
            SlotManager.drawSlots(origin);
            SpriteRegistry.drawAll(origin);
            curPoint = origin;
            for (int i = 0; i < PendingActions.queue.getSize(); i++) {
                CookingStation curStation = (CookingStation) PendingActions.queue.get(i);
                if (curStation != null) {
                    curStation.layout(curPoint);
                }
            }
            curPoint = origin;
            for (int i = 0; i < ItemTracker.entries.getSize(); i++) {
                ProgressMeter curBar = (ProgressMeter) ItemTracker.entries.get(i);
                if (curBar != null)
                    curBar.draw(curPoint);
            }
            // Bubbles are drawn in two passes, false before the projectiles and true after them,
            // so projectiles appear between the two layers.
            DrawQueue.drawLayer(origin, false);
            curPoint = origin;
            // The projectile pass calls collidesWith with the origin; this is the only
            // per-projectile call made in render.
            for (int i = 0; i < ObjectLookup.objects.getSize(); i++) {
                Projectile curShot = (Projectile) ObjectLookup.objects.get(i);
                if (curShot != null)
                    curShot.collidesWith(curPoint);
            }
            DrawQueue.drawLayer(origin, true);
            curPoint = origin;
            int creatureCount = SharedList.entries.getSize();
            for (int i = 0; i < creatureCount; i++) {
                Creature curCreature = (Creature) SharedList.entries.get(i);
                if (curCreature != null)
                    curCreature.draw(curPoint);
            }
            curPoint = origin;
            int guestCount = SpawnFactory.entries.getSize();
            for (int i = 0; i < guestCount; i++) {
                GuestPanel curGuest = (GuestPanel) SpawnFactory.entries.get(i);
                if (curGuest != null)
                    curGuest.draw(curPoint);
            }
            curPoint = origin;
            int enemyCount = ObjectRegistry.entries.getSize();
            for (int i = 0; i < enemyCount; i++) {
                EnemyBrain curEnemy = (EnemyBrain) ObjectRegistry.entries.get(i);
                if (curEnemy != null)
                    curEnemy.draw(curPoint);
            }
            BoardManager.drawOverlay(origin);
            Anchor.drawAnchor(origin);
            // Unlocked mode shows the prompt, HUD panel and labels. Locked mode instead draws the
            // sprites and viewports built in initialize, plus the tag and frame texts.
            if (!locked) {
                PromptPanel.showPromptAt(origin);
                HudPanel.drawHud();
                HudLabels.draw();
            } else {
                Resources.iconSprite.render();
                Resources.buttonTex.drawCurrent();
                Resources.iconTex.drawCurrent();
                Resources.buttonSprite.render();
                Resources.panelSprite.render();
                TextRenderer.wrapText(0, 504, 960, 36, Resources.pendingTag, 1, 0, 99, true);
                // Appending an empty string turns the integer frame count into the text FogGrid
                // draws.
                FogGrid.drawText(FogGrid.originX + 152 + 25, FogGrid.originY + 19, 122, 76, Resources.frame + "", 1, 0, 99, true);
                Resources.panelTex.drawCurrent();
                Resources.overlayTex.drawCurrent();
            }
        }
        // Both fog layers receive shade.value as their last argument, and they are drawn even when
        // the scene above was skipped.
        FogGrid.drawWithSize(442, 640, 384, false, 0, shade.value);
        FogGrid.drawWithSize(443, 640, 384, false, 0, shade.value);
    }
}
