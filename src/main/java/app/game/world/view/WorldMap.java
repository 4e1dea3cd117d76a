/*
 * Keeps one shared world view as static state and drives many static registries of scene objects
 * through it: initialize builds every list, loads texture ranges and places the title, icon,
 * button and font assets; tick advances and prunes each registry; render draws the layers offset
 * by the view. The hit-test methods add a screen delta to viewOffset to get a world point, then
 * scan one registry and return the first match, or delegate the lookup. Every method except
 * setMode and the constants reads lists or viewOffset that are null until initialize runs, and
 * disposeAll nulls them again, so initialize must come first after each dispose.
 */
package app.game.world.view;

import app.anim.curve.EasedValue;
import app.currency.tracking.HudCounters;
import app.currency.tracking.ServiceConfig;
import app.collections.ObjectList;
import app.game.battle.CarWidget;
import app.game.battle.CookStation;
import app.game.battle.Creature;
import app.game.battle.EventLog;
import app.game.battle.Furnace;
import app.game.battle.ItemSprite;
import app.game.battle.LapTimerWidget;
import app.game.battle.RoomOverlay;
import app.game.battle.ScenePainter;
import app.game.battle.StageNode;
import app.game.battle.StageSlots;
import app.game.battle.TeamMarker;
import app.geom.Rect2;
import app.geometry.Point;
import app.ellatec.soap.TimedRecord;
import app.ellatec.soap.TimedStatRecord;
import app.render.ScreenRenderer;
import app.render.TextureManager;
import app.render.cache.SpriteCache;
import app.sprite.AnimatedActor;
import app.ui.screen2.NameEntryScreen;
import app.view.camera.Viewport;

/**
 * Every member is static, so only one world view exists at a time and every caller shares the same
 * offset, fade and disabled flag.
 */
public final class WorldMap {
  /**
   * setMode compares its argument with MODE_ALT only, so any value other than MODE_ALT gives the
   * same fade target as MODE_DEFAULT.
   */
  public static int MODE_DEFAULT = 0;
  public static int MODE_ALT = 1;
  /**
   * This is the world offset added to each screen delta and passed by reference to every draw
   * call. setViewOffset changes it in place and never replaces it.
   */
  private static Point viewOffset;
  /**
   * render draws the world layers only while this target is below 250, and its eased value is the
   * last argument of the two sprite draws that end render.
   */
  private static EasedValue fadeOverlay;
  /**
   * When true, findTileAt, screenToTile and isWalkable return null or false at once, and render
   * draws the title assets instead of the HUD panel.
   */
  private static boolean disabled;
  private static int mode;

  /**
   * The lookup is delegated to EffectManager with the translated world point.
   */
  public static StageSlots findItemAt(int dx, int dy) {
    return EffectManager.findEntryAt(new Point(viewOffset.x + dx, viewOffset.y + dy));
  }

  public static CookStation findNpcAt(int dx, int dy) {
    return SpriteRegistry.findAt(new Point(viewOffset.x + dx, viewOffset.y + dy));
  }

  /**
   * Scans SpellDispatcher.effects in index order and returns the first furnace whose contains
   * accepts the point. Null slots are skipped, and null comes back when nothing matches.
   */
  public static Furnace findObjectAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = SpellDispatcher.effects.getSize();

    for (int index = 0; index < count; index++) {
      Furnace furnace = (Furnace) SpellDispatcher.effects.get(index);

      if (furnace != null && furnace.contains(point)) {
        return furnace;
      }
    }

    return null;
  }

  public static RoomOverlay findMonsterAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = SpellFactory.entries.getSize();
    // The test box spans 25 on each side of the point. For example, viewOffset.x 100 and dx 10
    // give point.x 110, so x runs from 85 to 135.
    Rect2 rect2d = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

    for (int index = 0; index < count; index++) {
      RoomOverlay overlay = (RoomOverlay) SpellFactory.entries.get(index);

      if (overlay != null && overlay.handleClick(rect2d)) {
        return overlay;
      }
    }

    return null;
  }

  /**
   * Only the exact point is tested here, with no surrounding box.
   */
  public static ItemSprite findPlayerAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = SpriteList.sprites.getSize();

    for (int index = 0; index < count; index++) {
      ItemSprite sprite = (ItemSprite) SpriteList.sprites.get(index);

      if (sprite != null && sprite.containsPoint(point)) {
        return sprite;
      }
    }

    return null;
  }

  public static Creature findLargeObjectAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    // Creatures use a wider box than overlays: 30 on each side, 60 across.
    Rect2 rect2d = new Rect2(point.x - 30, point.y - 30, point.x + 30, point.y + 30);
    int count = SpawnManager.spawnList.getSize();

    for (int index = 0; index < count; index++) {
      Creature creature = (Creature) SpawnManager.spawnList.get(index);

      if (creature != null && creature.tryAttack(rect2d)) {
        return creature;
      }
    }

    return null;
  }

  /**
   * When disabled, this returns null without reading ObjectRegistry.
   */
  public static CarWidget findTileAt(int dx, int dy) {
    if (!disabled) {
      Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
      Rect2 rect2d = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

      // The size is read again on each pass rather than captured once like the other scans.
      for (int index = 0; index < ObjectRegistry.objects.getSize(); index++) {
        CarWidget widget = (CarWidget) ObjectRegistry.objects.get(index);

        if (widget != null && widget.draw(rect2d)) {
          return widget;
        }
      }

      return null;
    } else {
      return null;
    }
  }

  public static TeamMarker findGroundItemAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    return ButtonManager.findButtonAt(point);
  }

  /**
   * Each projectile entry gets the bare point, and the first whose tryStart accepts it is
   * returned.
   */
  public static LapTimerWidget findPortalAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = ProjectileManager.projectiles.getSize();

    for (int index = 0; index < count; index++) {
      LapTimerWidget widget = (LapTimerWidget) ProjectileManager.projectiles.get(index);

      if (widget != null && widget.tryStart(point)) {
        return widget;
      }
    }

    return null;
  }

  /**
   * Returns null when disabled. Otherwise StageManager maps the translated world point.
   */
  public static Point screenToTile(int dx, int dy) {
    if (!disabled) {
      Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
      return StageManager.findTileAt(point);
    } else {
      return null;
    }
  }

  /**
   * Spawn and object lists are cleared before being dropped, while the other lists are only set to
   * null. After this call any lookup, tick or render dereferences null until initialize runs
   * again.
   */
  public static void disposeAll() {
    HudLayout.release();
    SpawnManager.spawnList.clear();
    SpawnManager.spawnList = null;
    SpellFactory.entries = null;
    SpriteList.sprites = null;
    ProjectileManager.projectiles = null;
    ActorRegistry.actors = null;
    StageManager.release();
    HudPanel.releaseButtons();
    WorldView.dispose();
    EntryHolder.entries = null;
    ObjectRegistry.objects.clear();
    ObjectRegistry.objects = null;
    ButtonManager.release();
    SpriteRegistry.clear();
    EffectManager.release();
    SpellDispatcher.effects = null;
    Overlay.release();
    StatusPanel.release();
    viewOffset = null;
    // These twelve ranges match the first twelve ensureLoadedRange calls in initialize, argument
    // for argument.
    TextureManager.releaseSpriteRange(1224, 23);
    TextureManager.releaseSpriteRange(1247, 20);
    TextureManager.releaseSpriteRange(1267, 20);
    TextureManager.releaseSpriteRange(1287, 20);
    TextureManager.releaseSpriteRange(1307, 20);
    TextureManager.releaseSpriteRange(3026, 20);
    TextureManager.releaseSpriteRange(3046, 20);
    TextureManager.releaseSpriteRange(3066, 20);
    TextureManager.releaseSpriteRange(3086, 20);
    TextureManager.releaseSpriteRange(3106, 20);
    TextureManager.releaseSpriteRange(3126, 20);
    TextureManager.releaseSpriteRange(9412, 20);
  }

  /**
   * Each registry is advanced with the same elapsedMs in a fixed order. Overlays are updated and
   * pruned first, and the fade value is stepped last.
   */
  public static void tick(int elapsedMs) {
    HudLayout.reset();
    // The count is captured once, so overlays added during update wait for the next tick.
    int overlayCount = SpellFactory.entries.getSize();

    for (int index = 0; index < overlayCount; index++) {
      RoomOverlay overlay = (RoomOverlay) SpellFactory.entries.get(index);

      if (overlay != null) {
        overlay.update(elapsedMs);
      }
    }

    int j;

    // After a removal, j is set to -1 so the increment restarts the scan at 0 with the new size.
    // For example, [A finished, B, C finished] removes A, rescans, then removes C, which is now at
    // index 1.
    for (j = 0; j < overlayCount; j++) {
      RoomOverlay overlay = (RoomOverlay) SpellFactory.entries.get(j);

      if (overlay != null && overlay.isFinished()) {
        SpellFactory.entries.removeAt(j);
        overlayCount = SpellFactory.entries.getSize();
        j = -1;
      }
    }

    // The bound is re-read on every pass, so creatures added during tick are also ticked in this
    // same loop.
    for (j = 0; j < SpawnManager.spawnList.getSize(); j++) {
      Creature creature = (Creature) SpawnManager.spawnList.get(j);

      if (creature != null) {
        creature.tick(elapsedMs);
      }
    }

    int count = SpriteList.sprites.getSize();

    // Sprites added during update are not reached this tick, because the count was read before the
    // loop.
    for (int k3 = 0; k3 < count; k3++) {
      ItemSprite sprite = (ItemSprite) SpriteList.sprites.get(k3);

      if (sprite != null) {
        sprite.update(elapsedMs);
      }
    }

    int actorCount = ActorRegistry.actors.getSize();

    for (int l3 = 0; l3 < actorCount; l3++) {
      StageNode node = (StageNode) ActorRegistry.actors.get(l3);

      if (node != null) {
        node.update(elapsedMs);
      }
    }

    int i4;

    // At most one expired node is removed per tick because of the break below. Other expired nodes
    // wait for later ticks, so the fixed bound actorCount stays valid.
    for (i4 = 0; i4 < actorCount; i4++) {
      StageNode node = (StageNode) ActorRegistry.actors.get(i4);

      if (node != null && node.isExpired()) {
        // drop the expired node's record from the saved data
        TimedRecord[] records = ServiceConfig.dataSet.consumablesAcquired;
        boolean found = false;

        int l4;
        // Every entry in consumablesAcquired must be non-null, since each one is dereferenced. Only the
        // first record matching both definition id and level is dropped.
        for (l4 = 0; l4 < records.length; l4++) {
          // A record matches when its id equals the node definition's id and its floorNr equals
          // the node's level.
          if (records[l4].id == node.getDefinition().id
              && records[l4].floorNr == node.getLevel()) {
            records[l4] = null;
            found = true;
            break;
          }
        }

        if (found) {
          // found guarantees exactly one null slot, so the copy fills the shorter array exactly.
          // For example, length 4 with a match at index 2 gives a length-3 array holding entries
          // 0, 1 and 3.
          TimedRecord[] remaining = new TimedRecord[records.length - 1];
          int next = 0;

          for (l4 = 0; l4 < records.length; l4++) {
            if (records[l4] != null) {
              remaining[next] = records[l4];
              next++;
            }
          }

          ServiceConfig.dataSet.consumablesAcquired = remaining;
        }

        // The node is removed even when no saved record matched.
        ActorRegistry.actors.removeAt(i4);
        break;
      }
    }

    count = ProjectileManager.projectiles.getSize();

    for (i4 = 0; i4 < count; i4++) {
      LapTimerWidget widget = (LapTimerWidget) ProjectileManager.projectiles.get(i4);

      if (widget != null) {
        widget.advance(elapsedMs);
      }
    }

    StageManager.update(elapsedMs);
    HudPanel.refresh(elapsedMs);
    AssetCache.titleSprite.advance(elapsedMs);
    AssetCache.buttonSprite.advance(elapsedMs);
    AssetCache.menuBackground.step();
    // Each tick the button sprite's opacity follows the eased menuBackground value, and the icon
    // sprite follows iconSheet on the line below.
    AssetCache.buttonSprite.opacity = AssetCache.menuBackground.value;
    AssetCache.iconSprite.advance(elapsedMs);
    AssetCache.iconSheet.step();
    AssetCache.iconSprite.opacity = AssetCache.iconSheet.value;
    AssetCache.smallFont.commitSelection();
    AssetCache.largeFont.commitSelection();
    AssetCache.buttonFont.commitSelection();

    // A confirmed notice starts fading the button toward 0 and bumps the counter that render
    // prints in disabled mode. Clearing confirmed makes each confirmation count once.
    if (EventLog.noticeScreen != null && EventLog.noticeScreen.confirmed) {
      AssetCache.menuBackground.setTarget(0);
      AssetCache.loadCounter++;
      EventLog.noticeScreen.confirmed = false;
    }

    // soundEnabled is cleared, so the icon fade toward 0 is started only once per initialize.
    if (AssetCache.soundEnabled && NameEntryScreen.submitted) {
      AssetCache.iconSheet.setTarget(0);
      AssetCache.soundEnabled = false;
    }

    WorldView.update(viewOffset);

    for (int i5 = 0; i5 < EntryHolder.entries.getSize(); i5++) {
      ScenePainter painter = (ScenePainter) EntryHolder.entries.get(i5);

      if (painter != null) {
        painter.update(elapsedMs);
      }
    }

    int painterCount = EntryHolder.entries.getSize();

    // Finished painters are removed with the same restart-from-zero scan used for overlays above.
    for (int j5 = 0; j5 < painterCount; j5++) {
      ScenePainter painter = (ScenePainter) EntryHolder.entries.get(j5);

      if (painter != null && painter.isFinished()) {
        EntryHolder.entries.removeAt(j5);
        painterCount = EntryHolder.entries.getSize();
        j5 = -1;
      }
    }

    ObjectRegistry.updateObjects(elapsedMs);
    ButtonManager.updateButtons(elapsedMs);
    SpriteRegistry.updateAll(elapsedMs);
    EffectManager.advanceAll(elapsedMs);
    int furnaceCount = SpellDispatcher.effects.getSize();

    for (int k5 = 0; k5 < furnaceCount; k5++) {
      Furnace furnace = (Furnace) SpellDispatcher.effects.get(k5);

      if (furnace != null) {
        furnace.update(elapsedMs);
      }
    }

    Overlay.setOverlayFrame(elapsedMs);
    StatusPanel.reset();
    // setMode only moves the target, and this step is what moves fadeOverlay.value toward it each
    // tick.
    fadeOverlay.step();
  }

  /**
   * Only the first effect whose cooked slot equals foodId is handled, and then the method
   * returns. A positive remaining only updates the remaining amount. A zero or negative
   * remaining removes the effect.
   */
  public static void removeObjectAt(int foodId, int remaining) {
    int count = SpellDispatcher.effects.getSize();

    for (int l = 0; l < count; l++) {
      Furnace furnace = (Furnace) SpellDispatcher.effects.get(l);

      if (furnace != null && furnace.getCookedSlot() == foodId) {
        if (remaining > 0) {
          furnace.setRemaining(remaining);
        } else {
          // recordIndex stays -1 when no stat record matches the slot and owner, and that value is
          // still passed to removeDefinition.
          int recordIndex = -1;

          // The search pairs the furnace's cooked slot with placement and its owner id with
          // floorNr, and stops at the first match.
          for (int i1 = 0; i1 < ServiceConfig.dataSet.cafeFoodEntities.length; i1++) {
            TimedStatRecord record = ServiceConfig.dataSet.cafeFoodEntities[i1];

            if (record.placement == furnace.getCookedSlot()
                && record.floorNr == furnace.getOwnerId()) {
              recordIndex = i1;
              break;
            }
          }

          // EffectManager is told the owner, kind and food id before the furnace leaves the list,
          // and the definition index is dropped after.
          EffectManager.setValue(furnace.getOwnerId(), furnace.getKind(), foodId);
          SpellDispatcher.effects.removeAt(l);
          SpellDispatcher.removeDefinition(recordIndex);
        }

        return;
      }
    }
  }

  /**
   * The coordinates are copied into the existing point rather than storing the argument, so later
   * changes to the caller's point do not move the view. viewOffset must already exist.
   */
  public static void setViewOffset(Point point) {
    viewOffset.x = point.x;
    viewOffset.y = point.y;
  }

  /**
   * isDisabled is stored as disabled and also copied into the spawn, overlay and object ready
   * flags below.
   */
  public static void initialize(boolean isDisabled) {
    disabled = isDisabled;
    // disposeAll releases only these first twelve ranges. The later ones are loaded here with no
    // matching release in disposeAll.
    TextureManager.ensureLoadedRange(1224, 23);
    TextureManager.ensureLoadedRange(1247, 20);
    TextureManager.ensureLoadedRange(1267, 20);
    TextureManager.ensureLoadedRange(1287, 20);
    TextureManager.ensureLoadedRange(1307, 20);
    TextureManager.ensureLoadedRange(3026, 20);
    TextureManager.ensureLoadedRange(3046, 20);
    TextureManager.ensureLoadedRange(3066, 20);
    TextureManager.ensureLoadedRange(3086, 20);
    TextureManager.ensureLoadedRange(3106, 20);
    TextureManager.ensureLoadedRange(3126, 20);
    TextureManager.ensureLoadedRange(9412, 20);
    TextureManager.ensureLoadedRange(5240, 30);
    TextureManager.ensureLoadedRange(5270, 30);
    TextureManager.ensureLoadedRange(5300, 60);
    TextureManager.ensureLoadedRange(5360, 4);
    TextureManager.ensureLoadedRange(5364, 6);
    TextureManager.ensureLoadedRange(5370, 76);
    TextureManager.ensureLoadedRange(5446, 5);
    TextureManager.ensureLoadedRange(3147, 79);
    TextureManager.ensureLoadedRange(3226, 68);
    TextureManager.ensureLoadedRange(3740, 49);
    TextureManager.ensureLoadedRange(3789, 125);
    TextureManager.ensureLoadedRange(3981, 133);
    TextureManager.ensureLoadedRange(4227, 93);
    TextureManager.ensureLoadedRange(4320, 37);
    TextureManager.ensureLoadedRange(4492, 16);
    TextureManager.ensureLoadedRange(4512, 1);
    TextureManager.ensureLoadedRange(5731, 7);
    TextureManager.ensureLoadedRange(5738, 28);
    TextureManager.ensureLoadedRange(5713, 4);
    TextureManager.ensureLoadedRange(5717, 14);
    TextureManager.ensureLoadedRange(5924, 11);
    TextureManager.ensureLoadedRange(2685, 6);
    // The mode resets to default, while fadeOverlay is rebuilt with 255 as its first argument. The
    // world layers stay hidden until a target below 250, such as the 0 set by setMode(MODE_ALT),
    // is in place.
    mode = MODE_DEFAULT;
    viewOffset = new Point();
    fadeOverlay = new EasedValue(255, 15);
    HudLayout.init();
    // The spawn, overlay and object ready flags all receive the same value as disabled.
    boolean disabledCopy = disabled;
    SpawnManager.spawnList = new ObjectList();
    SpawnManager.spawnReady = disabledCopy;
    disabledCopy = disabled;
    SpellFactory.entries = new ObjectList();
    SpellFactory.enabled = disabledCopy;
    SpriteList.sprites = new ObjectList();
    ProjectileManager.projectiles = new ObjectList();
    ActorRegistry.actors = new ObjectList();
    StageManager.init();
    HudPanel.build(disabled);
    WorldView.init();
    // All three sprites share the row at offsetY + 20: title at offsetX + 460, icon at offsetX +
    // 20 and button at offsetX + 80.
    int titleX = SpriteCache.offsetX + 480 - 20;
    int y = SpriteCache.offsetY + 20;
    AssetCache.titleSprite = new AnimatedActor((short) 14532);
    AssetCache.titleSprite.setWorldPos(titleX, y);
    AssetCache.titleSprite.setTransform(4658);
    int iconX = SpriteCache.offsetX + 20;
    AssetCache.iconSprite = new AnimatedActor((short) 14535);
    AssetCache.iconSprite.setWorldPos(iconX, y);
    AssetCache.iconSprite.setTransform(4658);
    int x = SpriteCache.offsetX + 80;
    AssetCache.buttonSprite = new AnimatedActor((short) 14533);
    AssetCache.buttonSprite.setWorldPos(x, y);
    AssetCache.buttonSprite.setTransform(4658);
    AssetCache.titleFont = new Viewport(4712);
    // The title font sits 8 to the right of the button sprite on the same row.
    AssetCache.titleFont.setPosition(x + 8, y);
    AssetCache.buttonFont = new Viewport(4634);
    x = SpriteCache.offsetX + 80;
    AssetCache.buttonFont.setPosition(x, y);
    AssetCache.smallFont = new Viewport(4689);
    AssetCache.largeFont = new Viewport(4690);
    x = SpriteCache.offsetX + 480;
    y = SpriteCache.offsetY + 39;
    AssetCache.smallFont.setPosition(x, y);
    // y += 35 updates y before it is passed, so smallFont sits at offsetY + 39 and largeFont at
    // offsetY + 74, both at offsetX + 480.
    AssetCache.largeFont.setPosition(x, y += 35);
    // In disabled mode render draws this user name as wrapped text, and it prints loadCounter next
    // to the button, with tick adding one per confirmed notice.
    AssetCache.languageCode = ServiceConfig.dataSet.user.userName;
    AssetCache.loadCounter = ServiceConfig.dataSet.numLikes;
    boolean sequenceFound = false;
    boolean settingsFound = false;

    // With no fallback data set both flags stay false, so music and sound start enabled. Each loop
    // stops at its first match through its !found condition.
    if (ServiceConfig.fallbackDataSet != null) {
      // sequenceFound becomes true when ServiceConfig.sequence equals any friend's userId in the
      // fallback data.
      for (int i1 = 0; !sequenceFound && i1 < ServiceConfig.fallbackDataSet.friends.length; i1++)
        if (ServiceConfig.sequence == ServiceConfig.fallbackDataSet.friends[i1].userId)
          sequenceFound = true;

      // settingsFound becomes true when the fallback user's id appears among the current data
      // set's likees.
      for (int i1 = 0; !settingsFound && i1 < ServiceConfig.dataSet.likees.length; i1++)
        if (ServiceConfig.fallbackDataSet.user.userId == ServiceConfig.dataSet.likees[i1].userId)
          settingsFound = true;
    }

    AssetCache.musicEnabled = !settingsFound;
    AssetCache.soundEnabled = !sequenceFound;
    // Both eased values start at 0 and aim for 255, so the button and icon fade in through tick's
    // opacity copies, but only if visible.
    AssetCache.menuBackground = new EasedValue(0, 15);
    AssetCache.menuBackground.setTarget(255);
    AssetCache.buttonSprite.visible = AssetCache.musicEnabled;
    AssetCache.iconSheet = new EasedValue(0, 15);
    AssetCache.iconSheet.setTarget(255);
    AssetCache.iconSprite.visible = AssetCache.soundEnabled;
    EntryHolder.entries = new ObjectList();
    boolean objectsDisabled = disabled;
    ObjectRegistry.objects = new ObjectList();
    ObjectRegistry.ready = objectsDisabled;
    ButtonManager.init();
    SpriteRegistry.reset(disabled);
    EffectManager.init();
    SpellDispatcher.effects = new ObjectList();
    Overlay.initOverlay();
    StatusPanel.init();
  }

  /**
   * This matches findMonsterAt in point and box but calls intersects instead of handleClick and
   * reports only whether any overlay matched.
   */
  public static boolean hasMonsterAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = SpellFactory.entries.getSize();
    Rect2 rect2d = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

    for (int index = 0; index < count; index++) {
      RoomOverlay overlay = (RoomOverlay) SpellFactory.entries.get(index);

      if (overlay != null && overlay.intersects(rect2d)) {
        return true;
      }
    }

    return false;
  }

  /**
   * WorldView and the two fade sprites are drawn on every call, while everything between them is
   * drawn only while the fade target is below 250.
   */
  public static void render() {
    WorldView.draw();

    if (fadeOverlay.target < 250) {
      HudLayout.updatePosition(viewOffset);
      StageManager.drawTiles(viewOffset);
      Point spriteOffset = viewOffset;

      for (int k3 = 0; k3 < SpriteList.sprites.getSize(); k3++) {
        ItemSprite sprite = (ItemSprite) SpriteList.sprites.get(k3);

        if (sprite != null) {
          sprite.render(spriteOffset);
        }
      }

      SpriteRegistry.onMove(viewOffset);
      ButtonManager.moveButtons(viewOffset);
      EffectManager.dispatchPoint(viewOffset);
      Point effectOffset = viewOffset;

      for (int l3 = 0; l3 < SpellDispatcher.effects.getSize(); l3++) {
        Furnace furnace = (Furnace) SpellDispatcher.effects.get(l3);

        if (furnace != null) {
          furnace.draw(effectOffset);
        }
      }

      Point objectOffset = viewOffset;

      for (int i4 = 0; i4 < ObjectRegistry.objects.getSize(); i4++) {
        CarWidget widget = (CarWidget) ObjectRegistry.objects.get(i4);

        if (widget != null) {
          widget.draw(objectOffset);
        }
      }

      // The projectile manager is called twice, with false before the stage-node layer and true
      // after it.
      ProjectileManager.moveProjectiles(viewOffset, false);
      Point actorOffset = viewOffset;

      for (int j4 = 0; j4 < ActorRegistry.actors.getSize(); j4++) {
        StageNode node = (StageNode) ActorRegistry.actors.get(j4);

        if (node != null) {
          node.drawAt(actorOffset);
        }
      }

      ProjectileManager.moveProjectiles(viewOffset, true);
      Point entryOffset = viewOffset;
      int count = EntryHolder.entries.getSize();

      for (int k4 = 0; k4 < count; k4++) {
        ScenePainter painter = (ScenePainter) EntryHolder.entries.get(k4);

        if (painter != null) {
          painter.follow(entryOffset);
        }
      }

      Point overlayOffset = viewOffset;
      count = SpellFactory.entries.getSize();

      for (int l4 = 0; l4 < count; l4++) {
        RoomOverlay overlay = (RoomOverlay) SpellFactory.entries.get(l4);

        if (overlay != null) {
          overlay.draw(overlayOffset);
        }
      }

      Point offset = viewOffset;
      count = SpawnManager.spawnList.getSize();

      for (int i5 = 0; i5 < count; i5++) {
        Creature creature = (Creature) SpawnManager.spawnList.get(i5);

        if (creature != null) {
          creature.draw(offset);
        }
      }

      StageManager.drawTileCounts(viewOffset);
      StatusPanel.drawFrame(viewOffset);

      // Enabled mode draws the overlay, HUD panel and counters. Disabled mode draws the title,
      // icon, button, fonts, user name and counter instead.
      if (!disabled) {
        Overlay.setPosition(viewOffset);
        HudPanel.render();
        HudCounters.draw();
      } else {
        AssetCache.titleSprite.drawAtOrigin();
        AssetCache.buttonFont.renderHome();
        AssetCache.titleFont.renderHome();
        AssetCache.buttonSprite.drawAtOrigin();
        AssetCache.iconSprite.drawAtOrigin();
        ScreenRenderer.drawWrappedText(0, 302, 480, 18, AssetCache.languageCode, 1, 0, 99, true);
        // Concatenating with "" turns loadCounter into the text drawn at offsetX + 93, offsetY +
        // 9.
        SpriteCache.drawText(13 + (80 + SpriteCache.offsetX), 9 + SpriteCache.offsetY, 61, 39,
            AssetCache.loadCounter + "", 1, 0, 99, true);
        AssetCache.smallFont.renderHome();
        AssetCache.largeFont.renderHome();
      }
    }

    // These draws come after every other layer and use the current eased fade value.
    SpriteCache.drawSpriteRotated(442, 320, 192, false, 0, fadeOverlay.value);
    SpriteCache.drawSpriteRotated(443, 320, 192, false, 0, fadeOverlay.value);
  }

  public static void setMode(int newMode) {
    mode = newMode;
    // MODE_ALT aims the fade at 0, which lets render draw the world. Any other mode aims it at
    // 255, which hides the world once the target passes 250.
    fadeOverlay.setTarget(mode == MODE_ALT ? 0 : 255);
  }

  /**
   * This uses the same 60-wide box as findLargeObjectAt but tests isInRange instead of tryAttack.
   */
  public static boolean hasLargeObjectNear(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    Rect2 rect2d = new Rect2(point.x - 30, point.y - 30, point.x + 30, point.y + 30);
    int count = SpawnManager.spawnList.getSize();

    for (int index = 0; index < count; index++) {
      Creature creature = (Creature) SpawnManager.spawnList.get(index);

      if (creature != null && creature.isInRange(rect2d)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns false when disabled. Otherwise Overlay decides from the translated point.
   */
  public static boolean isWalkable(int dx, int dy) {
    if (!disabled) {
      Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
      return Overlay.containsPoint(point);
    } else {
      return false;
    }
  }

  /**
   * Only the first painter visible in the 50-wide box is started, and true is returned at once, so
   * at most one painter starts per call.
   */
  public static boolean triggerAt(int dx, int dy) {
    Point point = new Point(viewOffset.x + dx, viewOffset.y + dy);
    int count = EntryHolder.entries.getSize();
    Rect2 rect2d = new Rect2(point.x - 25, point.y - 25, point.x + 25, point.y + 25);

    for (int index = 0; index < count; index++) {
      ScenePainter painter = (ScenePainter) EntryHolder.entries.get(index);

      if (painter != null && painter.isVisibleIn(rect2d)) {
        painter.start();
        return true;
      }
    }

    return false;
  }
}
