/*
 * Parses a level asset through AssetArchive's sequential readInt stream into tile grids, route
 * tracks, actor slots and many parallel point and value arrays. Each reader consumes ints in a
 * fixed order and the constructor's call order mirrors the file layout, so reading one int too
 * many or too few shifts every later value. A first int other than 1 skips all parsing and leaves
 * every field null or zero. Loop routes fill the routes array first and each actor then appends
 * its own track to it.
 */
package app.map.tiles;

import app.game.logic.state.Vec2;
import app.storage2.AssetArchive;

public final class LevelLoader {
    int width;
    int height;
    private int depth;
    private int layers;
    /**
     * Indexed [x][y] with width by height, like tiles and layer.
     */
    boolean[][] solid;
    byte[][] tiles;
    /**
     * Allocated only when layers exceeds 2; otherwise it stays null.
     */
    byte[][] layer;
    /**
     * Next free index in routes, advanced by both readRoutes and readActors.
     */
    private int routeCount;
    /**
     * Sized from the two counts at the head of the route block; entries past routeCount are null.
     */
    PathTrack[] routes;
    private int actorCount;
    ActorSlot[] actors;
    Vec2 spawn;
    Vec2[] spawnPoints;
    Vec2[] anchors;
    Vec2[] waypoints;
    Vec2[] ends;
    Vec2[] triggers;
    Vec2[] doors;
    Vec2[] sprites;
    Vec2[] items;
    Vec2[] pickups;
    Vec2[] markers;
    int[] values;
    boolean[] flags;
    Vec2[] ramps;
    Vec2[] exits;
    int[] offsets;
    int[] ranges;
    Vec2[] lights;
    Vec2[] shops;
    int[] ids;
    int[] weights;
    Vec2[] enemies;
    int[] kinds;
    int[] rates;
    int[] sizes;
    Vec2[] hazards;
    int[] delays;
    Vec2[] platforms;
    int[] counts;
    int[] phases;
    Vec2[] zones;
    int[] spawnIds;
    /**
     * Read inline between the spawn block and the anchors.
     */
    Vec2 size;

    public LevelLoader(String assetName) {
        AssetArchive.openArchive(assetName);
        if (AssetArchive.readInt() == 1) {
            readTiles();
            readRoutes();
            readActors();
            readSpawns();
            // The size pair sits between the spawn block and the anchors in the stream, which is
            // why it is read here and not by a helper.
            int sizeX = AssetArchive.readInt();
            int sizeY = AssetArchive.readInt();
            size = new Vec2(sizeX, sizeY);
            readAnchors();
            readWaypoints();
            readTriggerPoints();
            readSpritePoints();
            readObjects();
            readItems();
            readMarkers();
            readRamps();
            readLights();
            readExits();
        }
    }

    /**
     * Reads four header ints, then a width*height grid of solid flags (only 1 is solid), a grid of
     * tile ids, and a third grid when layers exceeds 2; every grid is stored with y outer and x
     * inner.
     */
    private void readTiles() {
        width = AssetArchive.readInt();
        height = AssetArchive.readInt();
        depth = AssetArchive.readInt();
        layers = AssetArchive.readInt();
        solid = new boolean[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                solid[x][y] = AssetArchive.readInt() == 1;
            }
        }
        tiles = new byte[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int tile = AssetArchive.readInt();
                // Values above 100 become 0 before the byte cast; e.g. 150 is stored as 0 while
                // 100 is kept.
                if (tile > 100) {
                    tile = 0;
                }
                tiles[x][y] = (byte) tile;
            }
        }
        if (layers > 2) {
            layer = new byte[width][height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // These values are cast with no range check, so 300 would be stored as 44.
                    layer[x][y] = (byte) AssetArchive.readInt();
                }
            }
        }
    }

    /**
     * Each loop route is pointCount x,y pairs, pointCount-1 segment pairs, pointCount-1 segment
     * times and a looped flag; a pointCount of 0 gives segCount -1 and a
     * NegativeArraySizeException.
     */
    private void readRoutes() {
        int loopCount = AssetArchive.readInt();
        int extraCount = AssetArchive.readInt();
        routeCount = 0;
        // Sized for both loop routes and the actor tracks readActors appends later; only loopCount
        // entries are filled here.
        routes = new PathTrack[extraCount + loopCount];
        for (int i = 0; i < loopCount; i++) {
            int pointCount = AssetArchive.readInt();
            int[] xs = new int[pointCount];
            int[] ys = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                xs[p] = AssetArchive.readInt();
                ys[p] = AssetArchive.readInt();
            }
            int segCount = pointCount - 1;
            int[] segXs = new int[segCount];
            int[] segYs = new int[segCount];
            for (int s = 0; s < segCount; s++) {
                segXs[s] = AssetArchive.readInt();
                segYs[s] = AssetArchive.readInt();
            }
            int[] segTimes = new int[segCount];
            for (int s = 0; s < segCount; s++) {
                segTimes[s] = AssetArchive.readInt();
            }
            int looped = AssetArchive.readInt();
            // Loop routes pass false as the last flag, while actor tracks pass true.
            routes[routeCount++] = new PathTrack(xs, ys, segXs, segYs, segTimes, looped != 0, false);
        }
    }

    /**
     * Each actor record repeats the route layout, then kind and speed, then a behavior type with a
     * direction flag and its parameters, then an effect type with its parameters.
     */
    private void readActors() {
        int actorTotal = AssetArchive.readInt();
        actorCount = 0;
        actors = new ActorSlot[actorTotal];
        for (int a = 0; a < actorTotal; a++) {
            int pointCount = AssetArchive.readInt(); // number of points in route
            int[] xs = new int[pointCount];
            int[] ys = new int[pointCount];
            for (int p = 0; p < pointCount; p++) {
                xs[p] = AssetArchive.readInt();
                ys[p] = AssetArchive.readInt();
            }
            int segCount = pointCount - 1;
            int[] segXs = new int[segCount];
            int[] segYs = new int[segCount];
            for (int s = 0; s < segCount; s++) {
                segXs[s] = AssetArchive.readInt();
                segYs[s] = AssetArchive.readInt();
            }
            int[] segTimes = new int[segCount];
            for (int s = 0; s < segTimes.length; s++) {
                segTimes[s] = AssetArchive.readInt();
            }
            boolean looped = 0L != (long) AssetArchive.readInt();
            // get kind and speed
            int configKind = AssetArchive.readInt();
            int configSpeed = AssetArchive.readInt();
            PathTrack route = new PathTrack(xs, ys, segXs, segYs, segTimes, looped, true);
            // Appended after the loop routes; if extraCount is smaller than the number of actors
            // this throws ArrayIndexOutOfBoundsException.
            routes[routeCount++] = route;
            ActorConfig config = new ActorConfig(route, configKind, configSpeed);
            ActorSlot slot = new ActorSlot(config);
            actors[actorCount++] = slot;

            // behaviorType and the direction flag are read for every actor, even when behaviorType
            // is neither 1 nor 2 and no primary effect is built.
            int behaviorType = AssetArchive.readInt();
            int clockwise;
            // Any non-zero value makes clockwise 1; the effects below receive true only when it is
            // 0.
            if (0L == (long) AssetArchive.readInt()) {
                clockwise = 0;
            } else {
                clockwise = 1;
            }
            if (behaviorType == 1) {
                Vec2 origin = new Vec2();
                origin.vecX = AssetArchive.readInt();
                origin.vecY = AssetArchive.readInt();
                int pendulumFirst = AssetArchive.readInt();
                int pendulumSecond = AssetArchive.readInt();
                slot.primaryEffect = new PendulumEffect(config, origin, pendulumFirst, pendulumSecond, 0L == (long) clockwise);
            } else if (behaviorType == 2) {
                Vec2 origin = new Vec2();
                origin.vecX = AssetArchive.readInt();
                origin.vecY = AssetArchive.readInt();
                int orbitFirst = AssetArchive.readInt();
                int orbitSecond = AssetArchive.readInt();
                int orbitThird = AssetArchive.readInt();
                int orbitFourth = AssetArchive.readInt();
                // The second orbit value is passed before the first, while the third and fourth
                // keep stream order.
                slot.primaryEffect = new OrbitEffect(config, origin, orbitSecond, orbitFirst, orbitThird, orbitFourth, 0L == (long) clockwise);
            }
            // Type 1 attaches a pulse with priority 2, type 2 a timed fade with priority 1; any
            // other value reads nothing more for this actor.
            int effectType = AssetArchive.readInt();
            if (effectType == 1) {
                int pulseFirst = AssetArchive.readInt();
                int pulseSecond = AssetArchive.readInt();
                int pulseThird = AssetArchive.readInt();
                slot.attachEffect(new PulseEffect(config, pulseFirst, pulseSecond, pulseThird), 2);
            } else if (effectType == 2) {
                int fadeValue = AssetArchive.readInt();
                slot.attachEffect(new TimedFadeEffect(config, fadeValue), 1);
            }
        }
    }

    /**
     * Layout is one spawn pair, then a count, then that many x,y pairs; a count of 0 leaves an
     * empty array.
     */
    private void readSpawns() {
        int spawnX = AssetArchive.readInt(); // spawn.x
        int spawnY = AssetArchive.readInt(); // spawn.y
        this.spawn = new Vec2(spawnX, spawnY);
        int count = AssetArchive.readInt(); // count of spawn points
        this.spawnPoints = new Vec2[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            this.spawnPoints[i] = new Vec2(x, y);
        }
    }

    /**
     * Count followed by that many x,y pairs, the same layout readWaypoints uses.
     */
    private void readAnchors() {
        int count = AssetArchive.readInt();
        anchors = new Vec2[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            anchors[i] = new Vec2(x, y);
        }
    }

    private void readWaypoints() {
        int count = AssetArchive.readInt();
        waypoints = new Vec2[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            waypoints[i] = new Vec2(x, y);
        }
    }

    /**
     * Two consecutive count-then-pairs blocks, filling ends first and triggers second.
     */
    private void readTriggerPoints() {
        int endCount = AssetArchive.readInt();
        ends = new Vec2[endCount];
        for (int i = 0; i < endCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            ends[i] = new Vec2(x, y);
        }
        int triggerCount = AssetArchive.readInt();
        triggers = new Vec2[triggerCount];
        for (int i = 0; i < triggerCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            triggers[i] = new Vec2(x, y);
        }
    }

    /**
     * The points read here are stored in doors.
     */
    private void readSpritePoints() {
        int count = AssetArchive.readInt();
        doors = new Vec2[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            doors[i] = new Vec2(x, y);
        }
    }

    /**
     * Six blocks in fixed order: sprites, items and pickups with three ints per record, markers
     * with four, ramps with six and lights with two.
     */
    private void readObjects() {
        int spriteCount = AssetArchive.readInt();
        sprites = new Vec2[spriteCount];
        for (int i = 0; i < spriteCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            AssetArchive.readInt(); // third value is skipped
            sprites[i] = new Vec2(x, y);
        }
        int itemCount = AssetArchive.readInt();
        items = new Vec2[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            AssetArchive.readInt(); // third value is skipped
            items[i] = new Vec2(x, y);
        }

        int pickupCount = AssetArchive.readInt();
        pickups = new Vec2[pickupCount];
        for (int i = 0; i < pickupCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            AssetArchive.readInt(); // third value is skipped
            pickups[i] = new Vec2(x, y);
        }

        int markerCount = AssetArchive.readInt();
        markers = new Vec2[markerCount];
        values = new int[markerCount];
        flags = new boolean[markerCount];
        for (int i = 0; i < markerCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            // The stream holds the flag before the value, and any non-zero flag counts as true.
            int flag = AssetArchive.readInt();
            int value = AssetArchive.readInt();
            markers[i] = new Vec2(x, y);
            values[i] = value;
            flags[i] = flag != 0;
        }

        int rampCount = AssetArchive.readInt();
        ramps = new Vec2[rampCount];
        exits = new Vec2[rampCount];
        offsets = new int[rampCount];
        ranges = new int[rampCount];
        // Each record is six ints: entry x,y into ramps, exit x,y into exits, then offset and
        // range, all at index i.
        for (int i = 0; i < rampCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            ramps[i] = new Vec2(x, y);
            int x2 = AssetArchive.readInt();
            int y2 = AssetArchive.readInt();
            exits[i] = new Vec2(x2, y2);
            offsets[i] = AssetArchive.readInt();
            ranges[i] = AssetArchive.readInt();
        }

        // readLights does not touch this array; it fills platforms.
        int lightCount = AssetArchive.readInt();
        lights = new Vec2[lightCount];
        for (int i = 0; i < lightCount; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            lights[i] = new Vec2(x, y);
        }
    }

    /**
     * Four-int records of x, y, id and weight, kept in shops, ids and weights at the same index.
     */
    private void readItems() {
        int count = AssetArchive.readInt();
        shops = new Vec2[count];
        ids = new int[count];
        weights = new int[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            shops[i] = new Vec2(x, y);
            ids[i] = AssetArchive.readInt();
            weights[i] = AssetArchive.readInt();
        }
    }

    /**
     * Five-int records of x, y, kind, rate and size, kept in enemies, kinds, rates and sizes at
     * the same index.
     */
    private void readMarkers() {
        int count = AssetArchive.readInt();
        enemies = new Vec2[count];
        kinds = new int[count];
        rates = new int[count];
        sizes = new int[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            int kind = AssetArchive.readInt();
            int rate = AssetArchive.readInt();
            int size = AssetArchive.readInt();
            enemies[i] = new Vec2(x, y);
            kinds[i] = kind;
            rates[i] = rate;
            sizes[i] = size;
        }
    }

    /**
     * Three-int records of x, y and delay, kept in hazards and delays.
     */
    private void readRamps() {
        int count = AssetArchive.readInt();
        hazards = new Vec2[count];
        delays = new int[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            int delay = AssetArchive.readInt();
            hazards[i] = new Vec2(x, y);
            delays[i] = delay;
        }
    }

    /**
     * Four-int records of x, y, count and phase, kept in platforms, counts and phases.
     */
    private void readLights() {
        int count = AssetArchive.readInt();
        platforms = new Vec2[count];
        counts = new int[count];
        phases = new int[count];
        for (int i = 0; i < count; ++i) {
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            int count2 = AssetArchive.readInt();
            int phase = AssetArchive.readInt();
            platforms[i] = new Vec2(x, y);
            counts[i] = count2;
            phases[i] = phase;
        }
    }

    /**
     * The id comes first here, before x and y, unlike the other blocks where the position leads.
     */
    private void readExits() {
        int count = AssetArchive.readInt();
        zones = new Vec2[count];
        spawnIds = new int[count];
        for (int i = 0; i < count; ++i) {
            int spawnId = AssetArchive.readInt();
            int x = AssetArchive.readInt();
            int y = AssetArchive.readInt();
            zones[i] = new Vec2(x, y);
            spawnIds[i] = spawnId;
        }
    }
}
