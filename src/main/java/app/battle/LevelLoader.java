/*
 * Parses a level asset by reading a flat stream of ints from AssetReader in a fixed order: grid
 * flags and heights, motion sequences, sprites with their effects, anchors, map size, then a
 * series of point tables. Each read method consumes exactly the ints of its section, so the calls
 * must stay in the constructor's order and each per-entry layout must match the file. Most tables
 * are parallel arrays sharing one index. Some fields are filled by a reader with a different name;
 * for example, rects is filled by readHitData and timers by readTypes.
 */
package app.battle;

import app.bits.AssetReader;
import app.game.play.motion.Vec2;

public final class LevelLoader {
    int[] ids;
    Vec2[] tiles;
    Vec2 size;
    /**
     * Grids are indexed [x][y] and sized width by height; altitudes stays null when version is 2
     * or lower.
     */
    byte[][] heights;
    byte[][] altitudes;
    int width;
    int height;
    boolean[][] walkable;
    private int reserved;
    private int version;
    int[] thresholds;
    int[] offsetsX;
    Vec2[] starts;
    int[] layers;
    boolean[] solidFlags;
    Vec2[] ends;
    private int spriteCount;
    SpriteEntity[] sprites;
    Vec2[] rects;
    Vec2 origin;
    Vec2[] sizes;
    Vec2[] spawnPoints;
    Vec2[] vertices;
    Vec2[] edges;
    Vec2[] hitBoxes;
    int[] types;
    Vec2[] exits;
    int[] states;
    Vec2[] spawns;
    Vec2[] dims;
    Vec2[] pivots;
    Vec2[] corners;
    Vec2[] targets;
    int[] timers;
    Vec2[] cells;
    Vec2[] centers;
    int[] speeds;
    int[] delays;
    int[] weights;
    int[] offsetsY;
    Vec2[] sources;
    int[] pivotIds;

    /**
     * Sections are read only if the first int is 1; any other value leaves every array null and
     * width and height at 0. The map size pair sits between the anchors and the cells, so it must
     * be read at that point.
     */
    public LevelLoader(String assetName) {
        AssetReader.openAsset(assetName);
        if (AssetReader.readInt() == 1) {
            readCellFlags();
            readBodies();
            readSprites();
            readAnchors();
            int sizeX = AssetReader.readInt();
            int sizeY = AssetReader.readInt();
            this.size = new Vec2(sizeX, sizeY);
            readCells();
            readPoints();
            readEdges();
            readDims();
            readHitData();
            readTimers();
            readTypes();
            readWeights();
            readRects();
            readPivots();
        }
    }

    private void readCellFlags() {
        this.width = AssetReader.readInt();
        this.height = AssetReader.readInt();
        this.reserved = AssetReader.readInt();
        this.version = AssetReader.readInt();
        this.walkable = new boolean[this.width][this.height];
        // The file stores grids row by row, y outer and x inner, but values land in [x][y]; a 3 by
        // 2 grid reads (0,0), (1,0), (2,0), (0,1) and so on.
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                this.walkable[x][y] = (AssetReader.readInt() == 1);
            }
        }

        this.heights = new byte[this.width][this.height];
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                int h = AssetReader.readInt();
                // Values above 100 become 0. Negative values are kept, but the byte cast wraps any
                // value below -128.
                if (h > 100) {
                    h = 0;
                }
                this.heights[x][y] = (byte)h;
            }
        }

        if (version > 2) {
            this.altitudes = new byte[this.width][this.height];
            for (int y = 0; y < this.height; y++) {
                for (int x = 0; x < this.width; x++) {
                    // The byte cast wraps values above 127, so 200 is stored as -56.
                    this.altitudes[x][y] = (byte)AssetReader.readInt();
                }
            }
        }
    }

    /**
     * bodies holds readBodies' sequences first and then each sprite path. bodyCount is the next
     * free slot and carries over between the two readers.
     */
    SequenceState[] bodies;
    private int bodyCount;

    /**
     * Reads pointCount1 sequences. Each one takes 5n - 1 ints for n points: the count, n x,y
     * pairs, n - 1 control pairs, n - 1 lengths and a loop flag, so n = 3 uses 14 ints. n must be
     * at least 1, because n - 1 sizes the control arrays.
     */
    private void readBodies() {
        int pointCount1 = AssetReader.readInt();
        int pointCount2 = AssetReader.readInt();
        this.bodyCount = 0;
        // The array also reserves pointCount2 slots for readSprites to fill after these bodies.
        // pointCount2 must therefore be at least the sprite entry count, or bodyCount runs past
        // the end.
        this.bodies = new SequenceState[pointCount1 + pointCount2];
        for (int i = 0; i < pointCount1; i++) {
            int pointCount = AssetReader.readInt();
            int[] x = new int[pointCount];
            int[] y = new int[pointCount];
            for (int j = 0; j < pointCount; j++) {
                x[j] = AssetReader.readInt();
                y[j] = AssetReader.readInt();
            }
            int[] cx = new int[pointCount - 1];
            int[] cy = new int[pointCount - 1];
            for (int j = 0; j < pointCount - 1; j++) {
                cx[j] = AssetReader.readInt();
                cy[j] = AssetReader.readInt();
            }
            int[] len = new int[pointCount - 1];
            for (int j = 0; j < pointCount - 1; j++) {
                len[j] = AssetReader.readInt();
            }
            int isLoop = AssetReader.readInt();
            // The last argument is false here and true for the sprite paths in readSprites.
            this.bodies[this.bodyCount++] = new SequenceState(x, y, cx, cy, len, isLoop != 0, false);
        }
    }

    /**
     * Each sprite entry starts with a path laid out like a body, followed by a variant and a
     * parent id. The path is appended to bodies and shared with the entry's SpriteParams, so both
     * see the same SequenceState. An effect block and an overlay block follow, and their lengths
     * depend on their type codes.
     */
    private void readSprites() {
        int spriteEntryCount = AssetReader.readInt();
        this.spriteCount = 0;
        this.sprites = new SpriteEntity[spriteEntryCount];
        for (int s = 0; s < spriteEntryCount; s++) {
            int pointCount = AssetReader.readInt();
            int[] x = new int[pointCount];
            int[] y = new int[pointCount];
            for (int j = 0; j < pointCount; j++) {
                x[j] = AssetReader.readInt();
                y[j] = AssetReader.readInt();
            }
            int segCount = pointCount - 1;
            int[] cx = new int[segCount];
            int[] cy = new int[segCount];
            for (int j = 0; j < segCount; j++) {
                cx[j] = AssetReader.readInt();
                cy[j] = AssetReader.readInt();
            }
            int[] len = new int[segCount];
            for (int j = 0; j < len.length; j++) {
                len[j] = AssetReader.readInt();
            }
            int isLoop = AssetReader.readInt();
            boolean looping = (isLoop != 0);
            int variant = AssetReader.readInt();
            int parentId = AssetReader.readInt();
            SequenceState cyclic = new SequenceState(x, y, cx, cy, len, looping, true);
            this.bodies[this.bodyCount++] = cyclic;
            SpriteParams config = new SpriteParams(cyclic, variant, parentId);
            SpriteEntity entity = new SpriteEntity(config);
            this.sprites[this.spriteCount++] = entity;
            // isDeferred is read for every entry, even when effectType selects no effect.
            int effectType = AssetReader.readInt();
            int isDeferred = AssetReader.readInt();
            boolean deferred = (isDeferred != 0);
            // Type 1 reads four more ints and type 2 reads six; any other code reads none and
            // leaves the effect null. The deferred flag is inverted before it is passed on.
            if (effectType == 1) {
                Vec2 v = new Vec2();
                v.x = AssetReader.readInt();
                v.y = AssetReader.readInt();
                int amplitude = AssetReader.readInt();
                int rate = AssetReader.readInt();
                entity.primaryEffect = new FadeEffect(config, v, amplitude, rate, !deferred);
            } else if (effectType == 2) {
                Vec2 v = new Vec2();
                v.x = AssetReader.readInt();
                v.y = AssetReader.readInt();
                int angle = AssetReader.readInt();
                int radius = AssetReader.readInt();
                int rangeX = AssetReader.readInt();
                int rangeY = AssetReader.readInt();
                // radius is passed before angle, the reverse of their file order.
                entity.primaryEffect = new CirclePanEffect(config, v, radius, angle, rangeX, rangeY, !deferred);
            }

            int overlayType = AssetReader.readInt();
            // Overlay type 1 reads three ints and goes on layer 2; type 2 reads one int and goes
            // on layer 1. Other codes read nothing and set no overlay.
            if (overlayType == 1) {
                int waitTime = AssetReader.readInt();
                int stageTime = AssetReader.readInt();
                int holdTime = AssetReader.readInt();
                entity.setOverlay(new StepEnvelope(config, waitTime, stageTime, holdTime), 2);
            } else if (overlayType == 2) {
                int duration = AssetReader.readInt();
                entity.setOverlay(new VolumeRampEffect(config, duration), 1);
            }
        }
    }

    /**
     * Reads the origin pair, then a counted list of size pairs.
     */
    private void readAnchors() {
        int ox = AssetReader.readInt();
        int oy = AssetReader.readInt();
        this.origin = new Vec2(ox, oy);
        int sc = AssetReader.readInt();
        this.sizes = new Vec2[sc];
        for (int i = 0; i < sc; i++) {
            int x = AssetReader.readInt();
            int y = AssetReader.readInt();
            this.sizes[i] = new Vec2(x, y);
        }
    }

    private void readCells() {
        int cc = AssetReader.readInt();
        this.cells = new Vec2[cc];
        for (int i = 0; i < cc; i++) {
            int x = AssetReader.readInt();
            int y = AssetReader.readInt();
            this.cells[i] = new Vec2(x, y);
        }
    }

    private void readPoints() {
        int pc = AssetReader.readInt();
        this.spawnPoints = new Vec2[pc];
        for (int i = 0; i < pc; i++) {
            int x = AssetReader.readInt();
            int y = AssetReader.readInt();
            this.spawnPoints[i] = new Vec2(x, y);
        }
    }

    /**
     * Two independent counted lists of x,y pairs: vertices, then edges.
     */
    private void readEdges() {
        int vc = AssetReader.readInt();
        this.vertices = new Vec2[vc];
        for (int i = 0; i < vc; i++) {
            int x = AssetReader.readInt();
            int y = AssetReader.readInt();
            this.vertices[i] = new Vec2(x, y);
        }

        int ec = AssetReader.readInt();
        this.edges = new Vec2[ec];
        for (int i = 0; i < ec; i++) {
            int x = AssetReader.readInt();
            int y = AssetReader.readInt();
            this.edges[i] = new Vec2(x, y);
        }
    }

    private void readDims() {
        int dc = AssetReader.readInt();
        this.dims = new Vec2[dc];
        for (int i = 0; i < dc; i++) {
            int w = AssetReader.readInt();
            int h = AssetReader.readInt();
            this.dims[i] = new Vec2(w, h);
        }
    }

    /**
     * Reads six counted tables in a fixed order. hitBoxes, spawns and exits take three ints per
     * entry and drop the third. starts takes four, with the solid flag before the layer. The fifth
     * table takes six ints per entry, split into ends, tiles, thresholds and offsetsX. rects takes
     * two.
     */
    private void readHitData() {
	    int hc = AssetReader.readInt();
	    this.hitBoxes = new Vec2[hc];
	    for (int i = 0; i < hc; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            AssetReader.readInt(); // skipped
            this.hitBoxes[i] = new Vec2(x, y);
	    }

	    int sc = AssetReader.readInt();
	    this.spawns = new Vec2[sc];
	    for (int i = 0; i < sc; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            AssetReader.readInt(); // skipped
            this.spawns[i] = new Vec2(x, y);
	    }

	    int dc = AssetReader.readInt();
	    this.exits = new Vec2[dc];
	    for (int i = 0; i < dc; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            AssetReader.readInt(); // skipped
            this.exits[i] = new Vec2(x, y);
	    }

	    int startCount = AssetReader.readInt();
	    this.starts = new Vec2[startCount];
	    this.layers = new int[startCount];
	    this.solidFlags = new boolean[startCount];
	    for (int i = 0; i < startCount; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            // The file gives the flag first and then the layer; any nonzero flag counts as solid.
            int solidFlag = AssetReader.readInt();
            int layer = AssetReader.readInt();
            this.starts[i] = new Vec2(x, y);
            this.layers[i] = layer;
            this.solidFlags[i] = (solidFlag != 0);
	    }

	    int fc = AssetReader.readInt();
	    this.ends = new Vec2[fc];
	    this.tiles = new Vec2[fc];
	    this.thresholds = new int[fc];
	    this.offsetsX = new int[fc];
	    for (int i = 0; i < fc; i++) {
	        int sx = AssetReader.readInt();
	        int sy = AssetReader.readInt();
	        this.ends[i] = new Vec2(sx, sy);

	        int va = AssetReader.readInt();
	        int vb = AssetReader.readInt();
            this.tiles[i] = new Vec2(va, vb);

	        this.thresholds[i] = AssetReader.readInt();
            this.offsetsX[i] = AssetReader.readInt();
	    }

	    int rc = AssetReader.readInt();
	    this.rects = new Vec2[rc];
	    for (int i = 0; i < rc; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            this.rects[i] = new Vec2(x, y);
	    }
    }

    /**
     * Four ints per entry: a center pair, then an id and a speed stored at the same index.
     */
    private void readTimers() {
	    int timerCount = AssetReader.readInt();
	    this.centers = new Vec2[timerCount];
	    this.ids = new int[timerCount];
	    this.speeds = new int[timerCount];
	    for (int i = 0; i < timerCount; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
            this.centers[i] = new Vec2(x, y);

            ids[i]    = AssetReader.readInt();
            speeds[i] = AssetReader.readInt();
	    }
    }

    /**
     * Five ints per entry: a source pair, then type, delay and timer values stored at the same
     * index.
     */
    private void readTypes() {
	    int typeCount = AssetReader.readInt();
	    this.sources = new Vec2[typeCount];
	    this.types = new int[typeCount];
	    this.delays = new int[typeCount];
	    this.timers = new int[typeCount];
	    for (int i = 0; i < typeCount; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
	        int va = AssetReader.readInt();
	        int vb = AssetReader.readInt();
	        int vc = AssetReader.readInt();
            this.sources[i] = new Vec2(x, y);
            this.types[i] = va;
            this.delays[i] = vb;
            this.timers[i] = vc;
	    }
    }

    /**
     * Three ints per entry: a target pair and its weight.
     */
    private void readWeights() {
	    int weightCount = AssetReader.readInt();
	    this.targets = new Vec2[weightCount];
	    this.weights = new int[weightCount];
	    for (int i = 0; i < weightCount; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
	        int weight = AssetReader.readInt();
            this.targets[i] = new Vec2(x, y);
	        this.weights[i] = weight;
	    }
    }

    /**
     * Four ints per entry: a corner pair, a state and a Y offset.
     */
    private void readRects() {
	    int rectCount = AssetReader.readInt();
	    this.corners = new Vec2[rectCount];
	    this.states = new int[rectCount];
	    this.offsetsY = new int[rectCount];
	    for (int i = 0; i < rectCount; i++) {
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
	        int state = AssetReader.readInt();
	        int offsetY = AssetReader.readInt();
	        this.corners[i] = new Vec2(x, y);
            this.states[i] = state;
            this.offsetsY[i] = offsetY;
	    }
    }

    /**
     * Unlike the other tables, the id comes before the x,y pair.
     */
    private void readPivots() {
	    int pivotCount = AssetReader.readInt();
	    this.pivots = new Vec2[pivotCount];
	    this.pivotIds = new int[pivotCount];
	    for (int i = 0; i < pivotCount; i++) {
	        int va = AssetReader.readInt();
	        int x = AssetReader.readInt();
	        int y = AssetReader.readInt();
	        this.pivots[i] = new Vec2(x, y);
            this.pivotIds[i] = va;
	    }
    }
}
