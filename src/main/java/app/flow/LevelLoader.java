/*
 * Reads a level bundle as one flat stream of ints from BfcArchive: the constructor selects the
 * bundle, checks a leading value, then calls the section readers in a fixed order. No section
 * carries a marker, so each reader must consume exactly the ints its section holds, or every later
 * section is read out of step. readPaths sizes the shared paths array and readSprites appends its
 * own paths to it through pathCursor, also building each ObjectSlot with its optional effects. The
 * other readers fill parallel arrays of positions and integer attributes, which stay in
 * package-private fields for the rest of the package.
 */
package app.flow;

import app.minigame.physics.Vec2;
import app.storage.BfcArchive;

/**
 * Reads a level bundle into arrays: the tile grids, the object paths and slots, and the
 * position lists of the level's markers, zones, props and blocks.
 */
public final class LevelLoader {
    private int formatVersion;

    Vec2[] waypoints;

    /** Level grid width. */
    int columns;

    /** Level grid height. */
    int rows;

    Vec2 startPosition;

    Vec2 origin;

    Vec2[] lightPositions;

    Vec2[] emitters;

    int[] cueIds;

    ObjectSlot[] sprites;

    ChannelTrack[] paths;

    byte[][] tiles;

    int[] tileIds;

    Vec2[] zones;

    Vec2[] props;

    boolean[][] solidTiles;

    Vec2[] targets;

    Vec2[] decor;

    Vec2[] gates;

    Vec2[] blocks;

    Vec2[] markers;

    int[] lifetimes;

    Vec2[] links;

    int[] markerKinds;

    Vec2[] cues;

    int[] decorKinds;

    int[] propKinds;

    int[] propX;

    int[] zoneIds;

    int[] zoneFlags;

    /** Loads the bundle at {@code path}; the sections are read only if its first value is 1. */
    public LevelLoader(String path) {
        BfcArchive.selectBundle(path);

        int some1 = BfcArchive.readInt();
        // Any first value other than 1 skips every section, leaving all arrays null and the counts
        // at zero.
        if (some1 == 1) {
            // Order matches the bundle layout; readPaths must run before readSprites because
            // readSprites writes into the paths array that readPaths allocates and continues from
            // its pathCursor.
            readTiles();
            readPaths();
            readSprites();
            readOrigin();
            // The start position has no reader of its own; its two ints sit between the origin
            // section and the targets section.
            int x = BfcArchive.readInt();
            int y = BfcArchive.readInt();
            startPosition = new Vec2(x, y);
            readTargets();
            readExits();
            readLights();
            readDecor();
            readMarkers();
            readProps();
            readZones();
            readCues();
            readNodes();
            readBlocks();
        }
    }

    private void readTiles() {
        // Header of four ints: width, height, a count kept in spritesCount, and the format version
        // that decides below whether a height layer follows.
        columns = BfcArchive.readInt();
        rows = BfcArchive.readInt();
        spritesCount = BfcArchive.readInt();
        formatVersion = BfcArchive.readInt();
        // Grids are indexed [column][row], while the outer loop counter walks rows and the inner
        // one columns, so the stream is row by row: with 3 columns and 2 rows the cells come as
        // (0,0), (1,0), (2,0), (0,1), (1,1), (2,1). Only a stored 1 marks a cell solid.
        solidTiles = new boolean[columns][rows];

        for (int col = 0; col < rows; col++) {
            for (int row = 0; row < columns; row++) {
                int flags = BfcArchive.readInt();
                solidTiles[row][col] = (flags == 1);
            }
        }

        tiles = new byte[columns][rows];
        for (int col = 0; col < rows; col++) {
            for (int row = 0; row < columns; row++) {
                // A value of 101 or more is stored as 0, so the byte grid never holds a value
                // above 100.
                int b = BfcArchive.readInt();
                // values above 100 are stored as 0
                if (b > 100) b = 0;
                tiles[row][col] = (byte) b;
            }
        }
        // height layer only exists from format version 3 on
        if (formatVersion > 2) {
            // For versions 1 and 2 tileHeights stays null, so code reading it has to allow for
            // that.
            tileHeights = new byte[columns][rows];
            for (int c = 0; c < rows; c++) {
                for (int r = 0; r < columns; r++) {
                    int h = BfcArchive.readInt();
                    tileHeights[r][c] = (byte) h;
                }
            }
        }
    }

    private int spritesCount;
    byte[][] tileHeights;

    private int pathCursor;
    private int spriteCursor;

    private void readPaths() {
        // The array is sized for both counts so readSprites can append one path per sprite after
        // the plain paths.
        int pathCount = BfcArchive.readInt();
        int spriteCount = BfcArchive.readInt();
        pathCursor = 0;
        // room for the plain paths and for the paths of the sprites read next
        paths = new ChannelTrack[pathCount + spriteCount];

        for (int iPath = 0; iPath < pathCount; iPath++) {
            // Each path is pl points, then pl - 1 velocity pairs and pl - 1 speeds (one per
            // segment between points), then a loop flag. A count of 0 makes the segment arrays
            // size -1 and throws NegativeArraySizeException, so each path needs at least one
            // point.
            int pl = BfcArchive.readInt();
            int[] px = new int[pl];
            int[] py = new int[pl];
            for (int iPoint = 0; iPoint < pl; iPoint++) {
                px[iPoint] = (int) BfcArchive.readInt();
                py[iPoint] = (int) BfcArchive.readInt();
            }
            int[] vx = new int[pl - 1];
            int[] vy = new int[pl - 1];
            for (int iVel = 0; iVel < pl - 1; iVel++) {
                vx[iVel] = (int) BfcArchive.readInt();
                vy[iVel] = (int) BfcArchive.readInt();
            }
            int[] ps = new int[pl - 1];
            for (int iSpeed = 0; iSpeed < pl - 1; iSpeed++) {
                ps[iSpeed] = (int) BfcArchive.readInt();
            }
            int loop = BfcArchive.readInt();
            // The final false marks a plain path; sprite paths pass true.
            ChannelTrack loPath = new ChannelTrack(px, py, vx, vy, ps, loop != 0, false);
            paths[pathCursor++] = loPath;
        }
    }

    private void readSprites() {
        // Read again from the stream; if it is larger than the sprite count in the readPaths
        // header, paths[pathCursor++] runs past the end of the array.
        int spriteCount = BfcArchive.readInt();
        spriteCursor = 0;
        sprites = new ObjectSlot[spriteCount];
        for (int iPath = 0; iPath < spriteCount; iPath++) {
            int pl = BfcArchive.readInt();
            int[] px = new int[pl];
            int[] py = new int[pl];
            for (int iPoint = 0; iPoint < pl; iPoint++) {
                px[iPoint] = (int) BfcArchive.readInt();
                py[iPoint] = (int) BfcArchive.readInt();
            }
            int[] vx = new int[pl - 1];
            int[] vy = new int[pl - 1];
            for (int iVel = 0; iVel < pl - 1; iVel++) {
                vx[iVel] = (int) BfcArchive.readInt();
                vy[iVel] = (int) BfcArchive.readInt();
            }
            int[] ps = new int[pl - 1];
            for (int iSpeed = 0; iSpeed < ps.length; iSpeed++) {
                ps[iSpeed] = (int) BfcArchive.readInt();
            }
            boolean loop = BfcArchive.readInt() != 0;
            // type becomes the ObjectParams kind and effect its delay, which ObjectSlot.getRange
            // returns.
            int type = (int) BfcArchive.readInt();
            int effect = (int) BfcArchive.readInt();
            ChannelTrack loPath = new ChannelTrack(px, py, vx, vy, ps, loop, true);
            paths[pathCursor++] = loPath;
            ObjectParams params = new ObjectParams(loPath, type, effect);

            ObjectSlot newSprite = new ObjectSlot(params);
            sprites[spriteCursor++] = newSprite;

            // First effect code: 1 reads a point and two speeds for a TriangleModulator, 2 reads a
            // point, two speeds and two amplitudes for a SineModulator; any other code reads
            // nothing more and leaves primary null. The alt flag is read in every case and passed
            // negated.
            int behaviour = BfcArchive.readInt();
            boolean alt = BfcArchive.readInt() == 0 ? false : true;

            if (behaviour == 1) {

                Vec2 pointA = new Vec2();
                pointA.x = BfcArchive.readInt();
                pointA.y = BfcArchive.readInt();

                int speed1 = (int) BfcArchive.readInt();
                int speed2 = (int) BfcArchive.readInt();
                EffectBase comp = new TriangleModulator(params, pointA, speed1, speed2, !alt);
                newSprite.primary = comp;
            } else if (behaviour == 2) {

                Vec2 pointA = new Vec2();
                pointA.x = BfcArchive.readInt();
                pointA.y = BfcArchive.readInt();

                int speed1 = (int) BfcArchive.readInt();
                int speed2 = (int) BfcArchive.readInt();
                int amp = (int) BfcArchive.readInt();
                int amp2 = (int) BfcArchive.readInt();
                // The speeds are passed in reverse of the order they were read: speed2 first, then
                // speed1.
                EffectBase comp = new SineModulator(params, pointA, speed2, speed1, amp, amp2, !alt);
                newSprite.primary = comp;
            }

            // Second effect code, reusing the variable: 1 reads three values for an AdsrEnvelope
            // on layer 2, 2 reads one life value for a CountdownEffect on layer 1, and any other
            // code adds no secondary effect.
            behaviour = BfcArchive.readInt();
            if (behaviour == 1) {
                int force = (int) BfcArchive.readInt();
                int drop = (int) BfcArchive.readInt();
                int life = (int) BfcArchive.readInt();
                EffectBase comp = new AdsrEnvelope(params, force, drop, life);
                newSprite.setSecondary(comp, 2);

            } else if (behaviour == 2) {
                int life = (int) BfcArchive.readInt();
                EffectBase comp = new CountdownEffect(params, life);
                newSprite.setSecondary(comp, 1);
            }
        }
    }

    /**
     * Origin pair first, then a counted list of spawn points.
     */
    private void readOrigin() {
        int ox = BfcArchive.readInt();
        int oy = BfcArchive.readInt();
        origin = new Vec2(ox, oy);
        int spawnCount = BfcArchive.readInt();
        spawnPoints = new Vec2[spawnCount];
        for (int iSpawn = 0; iSpawn < spawnCount; iSpawn++) {
            int sx = BfcArchive.readInt();
            int sy = BfcArchive.readInt();
            spawnPoints[iSpawn] = new Vec2(sx, sy);
        }
    }

    private void readTargets() {
        int count = BfcArchive.readInt();
        targets = new Vec2[count];
        for (int i = 0; i < count; i++) {
            int tx = BfcArchive.readInt();
            int ty = BfcArchive.readInt();
            targets[i] = new Vec2(tx, ty);
        }
    }

    private void readExits() {
        int count = BfcArchive.readInt();
        exits = new Vec2[count];
        for (int i = 0; i < count; i++) {
            int tx = BfcArchive.readInt();
            int ty = BfcArchive.readInt();
            exits[i] = new Vec2(tx, ty);
        }
    }

    /**
     * Two counted lists in one section: lights, then gates.
     */
    private void readLights() {
        int count = BfcArchive.readInt();

        lights = new Vec2[count];
        for (int i = 0; i < count; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            lights[i] = new Vec2(lx, ly);
        }

        int count2 = BfcArchive.readInt();

        gates = new Vec2[count2];
        for (int i = 0; i < count2; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            gates[i] = new Vec2(lx, ly);
        }
    }

    private void readDecor() {
        int count3 = BfcArchive.readInt();

        decor = new Vec2[count3];
        for (int i = 0; i < count3; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            decor[i] = new Vec2(lx, ly);
        }
    }

    /**
     * Markers, links and cues each take three ints per entry; the third is discarded but still has
     * to be read to keep the stream aligned.
     */
    private void readMarkers() {
        int count4 = BfcArchive.readInt();
        markers = new Vec2[count4];
        for (int i = 0; i < count4; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            BfcArchive.readInt(); // skipped value
            markers[i] = new Vec2(lx, ly);
        }

        int count5 = BfcArchive.readInt();
        links = new Vec2[count5];
        for (int i = 0; i < count5; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            BfcArchive.readInt(); // skipped value
            links[i] = new Vec2(lx, ly);
        }

        int count6 = BfcArchive.readInt();
        cues = new Vec2[count6];
        for (int i = 0; i < count6; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            BfcArchive.readInt(); // skipped value
            cues[i] = new Vec2(lx, ly);
        }

        // Four ints per zone: position, a flag (any non-zero value is true), then an id stored in
        // triggerIds; the flag comes before the id.
        int count7 = BfcArchive.readInt();
        zones = new Vec2[count7];
        triggerIds = new int[count7];
        flags = new boolean[count7];
        for (int i = 0; i < count7; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            int ed = BfcArchive.readInt();
            int siz = BfcArchive.readInt();
            zones[i] = new Vec2(lx, ly);
            triggerIds[i] = siz;
            flags[i] = ed != 0;
        }

        // Six ints per entry: the position into waypoints, a pair into blockRects, then anchorX
        // and anchorY; all four arrays share one index.
        int count8 = BfcArchive.readInt();
        waypoints = new Vec2[count8];
        blockRects = new Vec2[count8];
        anchorX = new int[count8];
        anchorY = new int[count8];
        for (int i = 0; i < count8; i++) {
            int lx = BfcArchive.readInt();
            int ly = BfcArchive.readInt();
            waypoints[i] = new Vec2(lx, ly);

            int r1 = BfcArchive.readInt();
            int r2 = BfcArchive.readInt();

            blockRects[i] = new Vec2(r1, r2);
            anchorX[i] = BfcArchive.readInt();
            anchorY[i] = BfcArchive.readInt();
        }

        // Plain position pairs closing the markers section.
        int count9 = BfcArchive.readInt();
        nodes = new Vec2[count9];
        for (int i = 0; i < count9; i++) {
            int openX = BfcArchive.readInt();
            int openY = BfcArchive.readInt();
            nodes[i] = new Vec2(openX, openY);
        }
    }

    private void readProps() {
        int count10 = BfcArchive.readInt();
        propPositions = new Vec2[count10];

        propKinds = new int[count10];
        propX = new int[count10];

        // Four ints per prop: position, then the values stored in propKinds and propX.
        for (int i = 0; i < count10; i++) {
            int vx = BfcArchive.readInt();
            int vy = BfcArchive.readInt();

            propPositions[i] = new Vec2(vx, vy);
            propKinds[i] = BfcArchive.readInt();
            propX[i] = BfcArchive.readInt();
        }
    }

    private void readZones() {
        int count11 = BfcArchive.readInt();
        props = new Vec2[count11];
        lifetimes = new int[count11];
        markerKinds = new int[count11];
        decorKinds = new int[count11];
        // Five ints per entry: the position goes into props and the next three values into
        // lifetimes, markerKinds and decorKinds in that order, all under one index.
        for (int i = 0; i < count11; i++) {
            int openX = BfcArchive.readInt();
            int openY = BfcArchive.readInt();

            int siz = BfcArchive.readInt();
            int etyp = BfcArchive.readInt();
            int ex = BfcArchive.readInt();

            props[i] = new Vec2(openX, openY);
            lifetimes[i] = siz;
            markerKinds[i] = etyp;
            decorKinds[i] = ex;
        }
    }

    private void readCues() {
        int lightCount = BfcArchive.readInt();

        lightPositions = new Vec2[lightCount];
        cueIds = new int[lightCount];

        // Three ints per entry: position into lightPositions and a value into cueIds at the same
        // index.
        for (int i = 0; i < lightCount; i++) {
            int vx = BfcArchive.readInt();
            int vy = BfcArchive.readInt();
            int val = BfcArchive.readInt();

            lightPositions[i] = new Vec2(vx, vy);
            cueIds[i] = val;
        }
    }

    private void readNodes() {
        int emitterCount = BfcArchive.readInt();

        emitters = new Vec2[emitterCount];
        zoneIds = new int[emitterCount];
        zoneFlags = new int[emitterCount];

        // Four ints per entry: position into emitters, then zoneIds and zoneFlags in that order.
        for (int i = 0; i < emitterCount; i++) {
            int vx = BfcArchive.readInt();
            int vy = BfcArchive.readInt();
            int val = BfcArchive.readInt();
            int eid = BfcArchive.readInt();

            emitters[i] = new Vec2(vx, vy);
            zoneIds[i] = val;
            zoneFlags[i] = eid;
        }
    }

    private void readBlocks() {
        int id = 0;
        int blockCount = BfcArchive.readInt();

        blocks = new Vec2[blockCount];
        tileIds = new int[blockCount];

        // Unlike the other sections, the id comes before the position here.
        for (int i = 0; i < blockCount; i++) {
            id = BfcArchive.readInt();
            int vx = BfcArchive.readInt();
            int vy = BfcArchive.readInt();
            blocks[i] = new Vec2(vx, vy);
            tileIds[i] = id;
        }
    }

    /**
     * Declared after the readers but filled by them: flags and triggerIds by readMarkers, exits by
     * readExits, spawnPoints by readOrigin, lights by readLights, blockRects and nodes by
     * readMarkers, propPositions by readProps.
     */
    boolean[] flags;
    int[] triggerIds;
    Vec2[] exits;
    Vec2[] spawnPoints;
    Vec2[] lights;
    Vec2[] blockRects;
    Vec2[] nodes;
    Vec2[] propPositions;
    int[] anchorX;
    int[] anchorY;
}
