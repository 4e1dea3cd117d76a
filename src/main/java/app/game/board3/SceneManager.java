/*
 * Runs one board scene through static state: initialize builds the shared registries (ObjectLists
 * held on other classes), loads effect ranges, and creates the shared sprites and cameras; tick
 * advances every registry once per frame and prunes finished entries; paint draws them offset by
 * viewOrigin; reset releases them again. The hit-test methods turn a screen offset into a world
 * point by adding viewOrigin, then return the first registry entry, in index order, that accepts
 * it. initialize must run before any other method, because viewOrigin, fadeOverlay and the lists
 * are created there, and reset sets them back to null. The inputLocked flag chosen at initialize
 * switches paint between the HUD and an alternative set of shared assets, and it disables some
 * lookups.
 */
package app.game.board3;

import app.animation.SpritePlayer;
import app.collections2.ObjectList;
import app.collision.Rect2;
import app.cooking.BetScene;
import app.cooking.Character;
import app.cooking.CookStation;
import app.cooking.CropPlot;
import app.cooking.Customer;
import app.cooking.MarkerView;
import app.cooking.NetworkUtils;
import app.cooking.Player;
import app.cooking.Shot;
import app.cooking.SkillEffect;
import app.cooking.StationView;
import app.cooking.TrainView;
import app.ease.Interpolator;
import app.economy.FloatingTextLayer;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.Screen;
import app.geometry2.Point2D;
import app.render.tiles.TileCache;
import app.ui.hotel.NameEntryScreen;
import app.viewport2.Camera;
import app.webservice.Bonus;
import app.webservice.Token;

public final class SceneManager {

    /**
     * World offset added to every screen offset. It is created by initialize, changed in place by
     * setViewOrigin and set to null by reset.
     */
    private static Point2D viewOrigin;
    /**
     * Full-screen fade. setPlane moves its target between 0 and 255, paint skips the scene while
     * the target is 250 or more, and its current value is the alpha of the two overlay sprites
     * drawn last.
     */
    private static Interpolator fadeOverlay;
    /**
     * Fixed at initialize. When true, ground-item, tile-point and walk queries give null or false,
     * and paint draws the shared assets instead of the HUD.
     */
    private static boolean inputLocked;
    private static int plane;
    /**
     * setPlane fades the overlay out only for normalPlane. initialize starts at initialPlane,
     * which setPlane would map to a target of 255.
     */
    public static int initialPlane = 0;
    public static int normalPlane = 1;

    /**
     * Delegates the lookup to OverlayManager using the world point rather than the raw screen
     * offset.
     */
    public static Player getSpriteAt(int offsetX, int offsetY) {
        return OverlayManager.findOverlayAt(new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY));
    }

    public static CookStation getActorAt(int offsetX, int offsetY) {
        return ActorHitsplatManager.findHitsplatAt(new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY));
    }

    /**
     * Linear scan of the customer queue that returns the first customer containing the point. For
     * example, with viewOrigin (100, 50) and offset (10, 20), the tested point is (110, 70).
     */
    public static Customer getEntityAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = MessageDispatcher.queue.getSize();

        for (int i = 0; i < count; ++i) {
            Customer customer = (Customer) MessageDispatcher.queue.get(i);
            if (customer != null && customer.containsPoint(point)) {
                return customer;
            }
        }

        return null;
    }

    /**
     * Tests a 50 by 50 box centred on the point, not the point itself. For the point (110, 70) the
     * box is (85, 45) to (135, 95). The first scene whose onClick accepts the box wins, and later
     * scenes are not asked.
     */
    public static BetScene getItemAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = EffectSpawner.effects.getSize();
        Rect2 area = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

        for (int i = 0; i < count; ++i) {
            BetScene scene = (BetScene) EffectSpawner.effects.get(i);
            if (scene != null && scene.onClick(area)) {
                return scene;
            }
        }

        return null;
    }

    /**
     * Same first-match scan as getEntityAt, over the entity registry.
     */
    public static CropPlot getObjectAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = EntityRegistry.entities.getSize();

        for (int i = 0; i < count; ++i) {
            CropPlot plot = (CropPlot) EntityRegistry.entities.get(i);
            if (plot != null && plot.containsPoint(point)) {
                return plot;
            }
        }

        return null;
    }

    /**
     * Uses a wider box than the item lookups, 30 on each side, so it is 60 wide. Each character is
     * asked through tryAttack until one accepts.
     */
    public static Character getNpcAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        Rect2 area = new Rect2(point.x - 30, point.y - 30, point.x + 30, point.y + 30);
        int count = ZoneRegistry.registry.getSize();

        for (int i = 0; i < count; ++i) {
            Character character = (Character) ZoneRegistry.registry.get(i);
            if (character != null && character.tryAttack(area)) {
                return character;
            }
        }

        return null;
    }

    /**
     * Gives null whenever input is locked. Otherwise it returns the first marker whose draw test
     * accepts the 50 by 50 box, and the list size is re-read on every pass.
     */
    public static MarkerView getGroundItemAt(int offsetX, int offsetY) {
        if (!inputLocked) {
            Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
            Rect2 area = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

            for (int i = 0; i < MarkerRegistry.registry.getSize(); ++i) {
                MarkerView marker = (MarkerView) MarkerRegistry.registry.get(i);
                if (marker != null && marker.draw(area)) {
                    return marker;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Delegates to SlotManager with the world point.
     */
    public static StationView getTileAt(int offsetX, int offsetY) {
        return SlotManager.findSlotAt(new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY));
    }

    /**
     * Returns the first train view whose canEnter accepts the exact point. No box is built here.
     */
    public static TrainView getLabelAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = OverlayRegistry.registry.getSize();

        for (int i = 0; i < count; ++i) {
            TrainView train = (TrainView) OverlayRegistry.registry.get(i);
            if (train != null && train.canEnter(point)) {
                return train;
            }
        }

        return null;
    }

    /**
     * Gives null when input is locked. Otherwise BoardView maps the world point to a cell.
     */
    public static Point2D getTilePoint(int offsetX, int offsetY) {
        return !inputLocked ? BoardView.findCellAt(new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY)) : null;
    }

    /**
     * Releases what initialize created. ZoneRegistry and MarkerRegistry are cleared before being
     * dropped. After this, tick, paint and every lookup fail on the null lists and viewOrigin
     * until initialize runs again. The unload calls repeat the first twelve (start, count) pairs
     * that initialize loads.
     */
    public static void reset() {
        HudLayout.release();
        ZoneRegistry.registry.clear();
        ZoneRegistry.registry = null;
        EffectSpawner.effects = null;
        EntityRegistry.entities = null;
        OverlayRegistry.registry = null;
        SceneObjectRegistry.objects = null;
        BoardView.release();
        HudPanel.releaseResources();
        MinimapPanel.release();
        EffectList.pending = null;
        MarkerRegistry.registry.clear();
        MarkerRegistry.registry = null;
        SlotManager.release();
        ActorHitsplatManager.clear();
        OverlayManager.release();
        MessageDispatcher.queue = null;
        TargetMarker.releaseMarker();
        Crosshair.release();
        viewOrigin = null;
        Effects.unload(1224, 23);
        Effects.unload(1247, 20);
        Effects.unload(1267, 20);
        Effects.unload(1287, 20);
        Effects.unload(1307, 20);
        Effects.unload(3026, 20);
        Effects.unload(3046, 20);
        Effects.unload(3066, 20);
        Effects.unload(3086, 20);
        Effects.unload(3106, 20);
        Effects.unload(3126, 20);
        Effects.unload(9412, 20);
    }

    /**
     * Per-frame update that advances every registry by delta, in a fixed order, and removes
     * finished entries. fadeOverlay is advanced last.
     */
    public static void tick(int delta) {
        HudLayout.reset();
        int sceneCount = EffectSpawner.effects.getSize();

        // Uses the size taken before the loop, so scenes added during an update wait for the next
        // frame.
        for (int i = 0; i < sceneCount; ++i) {
            BetScene scene = (BetScene) EffectSpawner.effects.get(i);
            if (scene != null) {
                scene.update(delta);
            }
        }

        // After each removal the scan restarts at index 0 (i = -1, then ++i) with a fresh size, so
        // shifted entries are never skipped. For example, [a, b, c] with b and c exiting removes b
        // at 1, restarts, removes c at 1, then finishes.
        for (int i = 0; i < sceneCount; ++i) {
            BetScene scene = (BetScene) EffectSpawner.effects.get(i);
            if (scene != null && scene.isExiting()) {
                EffectSpawner.effects.removeAt(i);
                sceneCount = EffectSpawner.effects.getSize();
                i = -1;
            }
        }

        // The size is re-read on each pass, so characters appended during the loop are ticked this
        // frame as well.
        for (int i = 0; i < ZoneRegistry.registry.getSize(); ++i) {
            Character character = (Character) ZoneRegistry.registry.get(i);
            if (character != null) {
                character.tick(delta);
            }
        }

        int plotCount = EntityRegistry.entities.getSize();
        for (int i = 0; i < plotCount; ++i) {
            CropPlot plot = (CropPlot) EntityRegistry.entities.get(i);
            if (plot != null) {
                plot.update(delta);
            }
        }

        int shotCount = SceneObjectRegistry.objects.getSize();
        for (int i = 0; i < shotCount; ++i) {
            Shot shot = (Shot) SceneObjectRegistry.objects.get(i);
            if (shot != null) {
                shot.advance(delta);
            }
        }

        // Removes at most one expired shot per tick, because of the break below. Other expired
        // shots wait for later frames.
        for (int i = 0; i < shotCount; ++i) {
            Shot shot = (Shot) SceneObjectRegistry.objects.get(i);
            if (shot != null && shot.isExpired()) {
                // Drop the matching token and compact the token table
                Token[] tokens = ServiceConfig.serviceTable.tokens;
                boolean removed = false;

                // Only the first token whose id matches the shot's spec id and whose amount
                // matches its stage is cleared. This lookup dereferences every entry it passes, so
                // the table must not hold nulls.
                for (int t = 0; t < tokens.length; ++t) {
                    if (tokens[t].id == shot.getSpec().id && tokens[t].amount == shot.getStage()) {
                        tokens[t] = null;
                        removed = true;
                        break;
                    }
                }

                // Exactly one slot is null here, so the array one shorter fills completely,
                // keeping order. For example, [A, B, C] with B matched becomes [A, C]. If nothing
                // matched, the table is left as it was.
                if (removed) {
                    Token[] remaining = new Token[tokens.length - 1];
                    int next = 0;

                    for (int t = 0; t < tokens.length; ++t) {
                        if (tokens[t] != null) {
                            remaining[next] = tokens[t];
                            ++next;
                        }
                    }

                    ServiceConfig.serviceTable.tokens = remaining;
                }

                // The shot is removed even when no token matched.
                SceneObjectRegistry.objects.removeAt(i);
                break;
            }
        }

        int trainCount = OverlayRegistry.registry.getSize();
        for (int i = 0; i < trainCount; ++i) {
            TrainView train = (TrainView) OverlayRegistry.registry.get(i);
            if (train != null) {
                train.animate(delta);
            }
        }

        BoardView.update(delta);
        HudPanel.updateHud(delta);
        SharedAssets.fontA.advance(delta);
        SharedAssets.fontB.advance(delta);
        // Each interpolator is stepped and then copied into its font's alpha, so fontB follows
        // viewportA and fontC follows viewportB within the same frame.
        SharedAssets.viewportA.advance();
        SharedAssets.fontB.alpha = SharedAssets.viewportA.value;
        SharedAssets.fontC.advance(delta);
        SharedAssets.viewportB.advance();
        SharedAssets.fontC.alpha = SharedAssets.viewportB.value;
        // Only textures C, D and B are finished here. textureA is not.
        SharedAssets.textureC.finishTransition();
        SharedAssets.textureD.finishTransition();
        SharedAssets.textureB.finishTransition();
        // A reset request fades fontB out, bumps the stage number that paint draws in locked mode,
        // and clears the request flag so this fires once.
        if (NetworkUtils.pendingRequest != null && NetworkUtils.pendingRequest.resetRequested) {
            SharedAssets.viewportA.setTarget(0);
            ++SharedAssets.stage;
            NetworkUtils.pendingRequest.resetRequested = false;
        }

        // Clearing flagB makes the fontC fade-out happen only once, after the name entry screen
        // has saved.
        if (SharedAssets.flagB && NameEntryScreen.saved) {
            SharedAssets.viewportB.setTarget(0);
            SharedAssets.flagB = false;
        }

        MinimapPanel.update(viewOrigin);

        // Updates every skill effect first, so an effect finishing this frame still gets its last
        // update before the prune below.
        for (int i = 0; i < EffectList.pending.getSize(); ++i) {
            SkillEffect effect = (SkillEffect) EffectList.pending.get(i);
            if (effect != null) {
                effect.update(delta);
            }
        }

        // Same restart-from-zero pruning as for scenes.
        int effectCount = EffectList.pending.getSize();
        for (int i = 0; i < effectCount; ++i) {
            SkillEffect effect = (SkillEffect) EffectList.pending.get(i);
            if (effect != null && effect.isFinished()) {
                EffectList.pending.removeAt(i);
                effectCount = EffectList.pending.getSize();
                i = -1;
            }
        }

        MarkerRegistry.updateAll(delta);
        SlotManager.updateAll(delta);
        ActorHitsplatManager.tick(delta);
        OverlayManager.updateAll(delta);

        int customerCount = MessageDispatcher.queue.getSize();
        for (int i = 0; i < customerCount; ++i) {
            Customer customer = (Customer) MessageDispatcher.queue.get(i);
            if (customer != null) {
                customer.update(delta);
            }
        }

        TargetMarker.updateMarker(delta);
        Crosshair.reset();
        // Advanced after all other updates, so paint reads this frame's fade value.
        fadeOverlay.advance();
    }

    /**
     * Acts only on the first queued customer with the given cook slot, and does nothing if none
     * matches. A positive remaining value is stored on that customer and the method stops, so
     * remaining 3 gives setRemaining(3). Zero or below removes the customer together with its
     * bonus entry.
     */
    public static void dropEntity(int cookSlot, int remaining) {
        int bonusIndex = 0;
        int count = MessageDispatcher.queue.getSize();
        int index = 0;

        // index advances only past non-matching or null entries, so the first match always ends
        // the loop, either through break or return.
        while (index < count) {
            Customer customer = (Customer) MessageDispatcher.queue.get(index);
            if (customer == null || customer.getCookSlot() != cookSlot) {
                ++index;
                continue;
            }

            if (remaining <= 0) {
                // Find the bonus entry belonging to this customer, -1 when none matches
                while (true) {
                    if (bonusIndex >= ServiceConfig.serviceTable.bonuses.length) {
                        bonusIndex = -1;
                        break;
                    }

                    Bonus bonus = ServiceConfig.serviceTable.bonuses[bonusIndex];
                    if (bonus.extra3 == customer.getCookSlot() && bonus.amount == customer.getOwnerId()) {
                        break;
                    }

                    ++bonusIndex;
                }

                // Reads the customer's ids before the removeAt call drops it from the queue.
                OverlayManager.setOverlayValue(customer.getOwnerId(), customer.getTypeId(), cookSlot);
                MessageDispatcher.queue.removeAt(index);
                MessageDispatcher.removeEntry(bonusIndex);
                return;
            }

            customer.setRemaining(remaining);
            break;
        }
    }

    /**
     * Copies the coordinates into the existing point instead of keeping the caller's object, so
     * later changes to origin do not move the view. initialize must have run, since viewOrigin is
     * dereferenced.
     */
    public static void setViewOrigin(Point2D origin) {
        viewOrigin.x = origin.x;
        viewOrigin.y = origin.y;
    }

    public static void initialize(boolean locked) {
        // Stored first because several later steps pass it on: registry ready flags, spawner
        // detail, HUD sprites and hitsplat detail.
        inputLocked = locked;
        Effects.load(1224, 23);
        Effects.load(1247, 20);
        Effects.load(1267, 20);
        Effects.load(1287, 20);
        Effects.load(1307, 20);
        Effects.load(3026, 20);
        Effects.load(3046, 20);
        Effects.load(3066, 20);
        Effects.load(3086, 20);
        Effects.load(3106, 20);
        Effects.load(3126, 20);
        Effects.load(9412, 20);
        Effects.load(5240, 30);
        Effects.load(5270, 30);
        Effects.load(5300, 60);
        Effects.load(5360, 4);
        Effects.load(5364, 6);
        Effects.load(5370, 76);
        Effects.load(5446, 5);
        Effects.load(3147, 79);
        Effects.load(3226, 68);
        Effects.load(3740, 49);
        Effects.load(3789, 125);
        Effects.load(3981, 133);
        Effects.load(4227, 93);
        Effects.load(4320, 37);
        Effects.load(4492, 16);
        Effects.load(4512, 1);
        Effects.load(5731, 7);
        Effects.load(5738, 28);
        Effects.load(5713, 4);
        Effects.load(5717, 14);
        Effects.load(5924, 11);
        Effects.load(2685, 6);
        plane = initialPlane;
        // viewOrigin and fadeOverlay are made fresh on every initialize, so a previous scene's
        // camera offset and fade do not carry over.
        viewOrigin = new Point2D();
        fadeOverlay = new Interpolator(255, 15);
        HudLayout.init();
        ZoneRegistry.registry = new ObjectList();
        ZoneRegistry.ready = inputLocked;
        EffectSpawner.effects = new ObjectList();
        EffectSpawner.highDetail = inputLocked;
        EntityRegistry.entities = new ObjectList();
        OverlayRegistry.registry = new ObjectList();
        SceneObjectRegistry.objects = new ObjectList();
        BoardView.init();
        HudPanel.createSprites(inputLocked);
        MinimapPanel.initialize();
        // Corner positions come from the tile-cache offset. With both offsets at 0, fontA sits at
        // (1242, 38), fontC at (38, 38) and fontB at (152, 38). textureA is focused 15 to the
        // right of fontB, at (167, 38).
        int x = TileCache.offsetX + 1280 - 38;
        int y = TileCache.offsetY + 38;
        SharedAssets.fontA = new SpritePlayer((short) 14532);
        SharedAssets.fontA.setPosition(x, y);
        SharedAssets.fontA.setFromPacked(4658);
        x = TileCache.offsetX + 38;
        SharedAssets.fontC = new SpritePlayer((short) 14535);
        SharedAssets.fontC.setPosition(x, y);
        SharedAssets.fontC.setFromPacked(4658);
        x = TileCache.offsetX + 152;
        SharedAssets.fontB = new SpritePlayer((short) 14533);
        SharedAssets.fontB.setPosition(x, y);
        SharedAssets.fontB.setFromPacked(4658);
        SharedAssets.textureA = new Camera(4712);
        SharedAssets.textureA.setFocusPosition(x + 15, y);
        SharedAssets.textureB = new Camera(4634);
        SharedAssets.textureB.setFocusPosition(TileCache.offsetX + 152, y);
        SharedAssets.textureC = new Camera(4689);
        SharedAssets.textureD = new Camera(4690);
        // textureC and textureD share x = offsetX + 1280. They are stacked at y = offsetY + 76 and
        // 66 below that, which is 142 when the offset is 0.
        x = TileCache.offsetX + 1280;
        y = TileCache.offsetY + 76;
        SharedAssets.textureC.setFocusPosition(x, y);
        SharedAssets.textureD.setFocusPosition(x, y + 66);
        // The label and stage are copied from the service table. tick later increments the stage,
        // and paint shows both in locked mode.
        SharedAssets.label = ServiceConfig.serviceTable.textSet.text;
        SharedAssets.stage = ServiceConfig.serviceTable.stage;
        boolean versionFound = false;
        boolean stageFound = false;
        // Both scans stop at their first match through the loop condition. Without a service
        // definition, both flags stay false, so fontB and fontC both start visible.
        if (ServiceConfig.serviceDefinition != null) {
            for (int i = 0; !versionFound && i < ServiceConfig.serviceDefinition.versions.length; ++i) {
                if (ServiceConfig.version == ServiceConfig.serviceDefinition.versions[i].id) {
                    versionFound = true;
                }
            }

            for (int i = 0; !stageFound && i < ServiceConfig.serviceTable.stageList.length; ++i) {
                if (ServiceConfig.serviceDefinition.stageRef.id == ServiceConfig.serviceTable.stageList[i].id) {
                    stageFound = true;
                }
            }
        }

        // A missing stage shows fontB and a missing version shows fontC. tick later fades fontC
        // out and clears flagB.
        SharedAssets.flagA = !stageFound;
        SharedAssets.flagB = !versionFound;
        // Both alpha interpolators start at 0 with a target of 255, so the two fonts fade in over
        // the first frames.
        SharedAssets.viewportA = new Interpolator(0, 15);
        SharedAssets.viewportA.setTarget(255);
        SharedAssets.fontB.visible = SharedAssets.flagA;
        SharedAssets.viewportB = new Interpolator(0, 15);
        SharedAssets.viewportB.setTarget(255);
        SharedAssets.fontC.visible = SharedAssets.flagB;
        EffectList.pending = new ObjectList();
        MarkerRegistry.registry = new ObjectList();
        MarkerRegistry.ready = inputLocked;
        SlotManager.init();
        ActorHitsplatManager.setLowDetail(inputLocked);
        OverlayManager.init();
        MessageDispatcher.queue = new ObjectList();
        TargetMarker.createMarker();
        Crosshair.init();
    }

    /**
     * Same 50 by 50 box as getItemAt, but it asks each scene's draw test instead of onClick and
     * reports only whether any accepted.
     */
    public static boolean isItemAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = EffectSpawner.effects.getSize();
        Rect2 area = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

        for (int i = 0; i < count; ++i) {
            BetScene scene = (BetScene) EffectSpawner.effects.get(i);
            if (scene != null && scene.draw(area)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The minimap and the two fade sprites are drawn on every call. The scene itself is drawn only
     * while the fade target is below 250. With setPlane's targets, that means only after switching
     * to normalPlane. Call order sets the layering, with later calls drawn on top.
     */
    public static void paint() {
        MinimapPanel.draw();
        if (fadeOverlay.target < 250) {
            HudLayout.scrollPanels(viewOrigin);
            BoardView.drawCells(viewOrigin);

            for (int i = 0; i < EntityRegistry.entities.getSize(); ++i) {
                CropPlot plot = (CropPlot) EntityRegistry.entities.get(i);
                if (plot != null) {
                    plot.draw(viewOrigin);
                }
            }

            ActorHitsplatManager.updatePosition(viewOrigin);
            SlotManager.setPosition(viewOrigin);
            OverlayManager.updateAllPositions(viewOrigin);

            for (int i = 0; i < MessageDispatcher.queue.getSize(); ++i) {
                Customer customer = (Customer) MessageDispatcher.queue.get(i);
                if (customer != null) {
                    customer.draw(viewOrigin);
                }
            }

            for (int i = 0; i < MarkerRegistry.registry.getSize(); ++i) {
                MarkerView marker = (MarkerView) MarkerRegistry.registry.get(i);
                if (marker != null) {
                    marker.draw(viewOrigin);
                }
            }

            // The overlay registry is drawn in two passes, with false and then true, and the shots
            // go between them.
            OverlayRegistry.updateAll(viewOrigin, false);

            for (int i = 0; i < SceneObjectRegistry.objects.getSize(); ++i) {
                Shot shot = (Shot) SceneObjectRegistry.objects.get(i);
                if (shot != null) {
                    shot.collidesWith(viewOrigin);
                }
            }

            OverlayRegistry.updateAll(viewOrigin, true);

            int effectCount = EffectList.pending.getSize();
            for (int i = 0; i < effectCount; ++i) {
                SkillEffect effect = (SkillEffect) EffectList.pending.get(i);
                if (effect != null) {
                    effect.isHitBy(viewOrigin);
                }
            }

            int sceneCount = EffectSpawner.effects.getSize();
            for (int i = 0; i < sceneCount; ++i) {
                BetScene scene = (BetScene) EffectSpawner.effects.get(i);
                if (scene != null) {
                    scene.draw(viewOrigin);
                }
            }

            int characterCount = ZoneRegistry.registry.getSize();
            for (int i = 0; i < characterCount; ++i) {
                Character character = (Character) ZoneRegistry.registry.get(i);
                if (character != null) {
                    character.handlePointer(viewOrigin);
                }
            }

            BoardView.drawLabels(viewOrigin);
            Crosshair.draw(viewOrigin);
            // When unlocked, the HUD is drawn. When locked, the shared fonts and cameras are drawn
            // instead, along with the wrapped label along a 1280-wide strip at y 716 and the stage
            // number next to fontB.
            if (!inputLocked) {
                TargetMarker.setMarkerPosition(viewOrigin);
                HudPanel.draw();
                FloatingTextLayer.draw();
            } else {
                SharedAssets.fontA.drawAtStart();
                SharedAssets.textureB.drawAtOrigin();
                SharedAssets.textureA.drawAtOrigin();
                SharedAssets.fontB.drawAtStart();
                SharedAssets.fontC.drawAtStart();
                Screen.wrapText(0, 716, 1280, 36, SharedAssets.label, 1, 0, 99, true);
                // Concatenating with an empty string turns the int stage into the text passed for
                // drawing.
                TileCache.drawSprite(TileCache.offsetX + 152 + 25, TileCache.offsetY + 19, 122, 76, "" + SharedAssets.stage, 1, 0, 99, true);
                SharedAssets.textureC.drawAtOrigin();
                SharedAssets.textureD.drawAtOrigin();
            }
        }

        // Drawn last with the current fade value, so the overlay covers everything beneath it,
        // even while the scene is skipped.
        TileCache.drawSized(442, 640, 384, false, 0, fadeOverlay.value);
        TileCache.drawSized(443, 640, 384, false, 0, fadeOverlay.value);
    }

    public static void setPlane(int newPlane) {
        plane = newPlane;
        // normalPlane (1) gives a target of 0, which reveals the scene. Any other plane, such as
        // initialPlane 0, gives 255, and paint then stops drawing the scene.
        int target = newPlane == normalPlane ? 0 : 255;

        fadeOverlay.setTarget(target);
    }

    /**
     * Uses the same 60-wide box as getNpcAt, but asks each character's handlePointer overload that
     * takes a box and returns only whether any accepted.
     */
    public static boolean isNpcAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        Rect2 area = new Rect2(point.x - 30, point.y - 30, point.x + 30, point.y + 30);
        int count = ZoneRegistry.registry.getSize();

        for (int i = 0; i < count; ++i) {
            Character character = (Character) ZoneRegistry.registry.get(i);
            if (character != null && character.handlePointer(area)) {
                return true;
            }
        }

        return false;
    }

    public static boolean canWalkTo(int offsetX, int offsetY) {
        // Always false when input is locked. Otherwise it asks whether the world point lies on the
        // target marker.
        return !inputLocked ? TargetMarker.isPointOnMarker(new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY)) : false;
    }

    /**
     * Starts only the first skill effect whose hit test accepts the 50 by 50 box, then returns
     * true. Later effects are neither tested nor started.
     */
    public static boolean interactAt(int offsetX, int offsetY) {
        Point2D point = new Point2D(viewOrigin.x + offsetX, viewOrigin.y + offsetY);
        int count = EffectList.pending.getSize();
        Rect2 area = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

        for (int i = 0; i < count; ++i) {
            SkillEffect effect = (SkillEffect) EffectList.pending.get(i);
            if (effect != null && effect.isHitBy(area)) {
                effect.start();
                return true;
            }
        }

        return false;
    }
}
