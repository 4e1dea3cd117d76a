/*
 * Tracks which numbered assets are loaded and unloads those not used recently. Each draw method
 * skips anchors outside a band reaching one screen beyond every side of the 1280x752 view. It
 * loads the asset on first use unless the asset lies in a protected range, subtracts the scroll
 * offset, and stamps the asset with the current frameClock. update advances that clock once every
 * checkInterval + 1 calls and unloads unprotected assets whose stamp is more than maxAge clock
 * steps old. reset clears stamps and load flags and restores the offsets.
 */
package app.render.tiles;

public final class TileCache {
    private static short tick;
    /**
     * Clock value at each asset's last use, -1 when unused. Its 9439 entries bound the asset
     * numbers any draw, touch or lock may use.
     */
    private static short[] lastUsed;
    private static short frameClock;
    /**
     * Created only in reset, so reset must run before lock or any draw method.
     */
    private static boolean[] loadedFlags;
    private static app.geometry2.Point2D[] protectedRects;
    /**
     * Starts at 200 with checkInterval at 20; reset switches to 20 and 5 only when
     * ServiceConfig.synced is set.
     */
    private static short maxAge;
    private static short checkInterval;
    private static short defaultMaxAge;
    private static short defaultCheckInterval;
    public static int offsetX;
    public static int offsetY;
    
    public static int drawSprite(final int stateIndex, final int string, final int targetX, final int seq, final String targetY, final int clipRight, final int flag, final int font, final boolean i) {
        // Text is drawn only for an in-bounds anchor, and 0 is returned otherwise; unlike the
        // image draws, no asset is loaded or stamped.
        return inBounds(stateIndex, string) ? app.font.Screen.wrapText(stateIndex - offsetX, string - offsetY, targetX, seq, targetY, clipRight, 0, font, i) : 0;
    }
    
    public static void reset() {
        offsetX = 0;
        // After reset, every draw is shifted up 8 pixels.
        offsetY = 8;
        if (app.economy.ServiceConfig.synced) {
            maxAge = TileCache.defaultMaxAge;
            checkInterval = TileCache.defaultCheckInterval;
        }
        for (int i = 0; i < TileCache.lastUsed.length; ++i) {
            TileCache.lastUsed[i] = -1;
        }
        TileCache.frameClock = 0;
        TileCache.tick = 0;
        TileCache.loadedFlags = new boolean[65536];
    }
    
    public static void touch(final int target) {
        // Keeps an asset from aging out without drawing it; it does not load the asset.
        TileCache.lastUsed[target] = TileCache.frameClock;
    }
    
    public static void drawScaled(final int target, final float x, final float y, final boolean flip, final float angle, final float scaleX, final float scaleY, final float alpha) {
        // Scaled draws also need positive scale and alpha; x and y are truncated to int for the
        // bounds test only.
        if (inBounds((int)x, (int)y) && scaleX > 0.0f && scaleY > 0.0f && alpha > 0.0f) {
            lockIfUnprotected(target);
            app.font.Effects.drawScaled(target, x - TileCache.offsetX, y - TileCache.offsetY, flip, angle, scaleX, scaleY, alpha);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    public static void addProtectedRect(final int start, final int length) {
        // Ranges are half-open, [start, start + length), stored in Point2D x and y.
        // addProtectedRect(100, 10) protects 100 to 109, and each call copies the array one
        // element longer.
        if (TileCache.protectedRects == null) {
            (TileCache.protectedRects = new app.geometry2.Point2D[1])[0] = new app.geometry2.Point2D(start, start + length);
        }
        else {
            final app.geometry2.Point2D[] newarr = new app.geometry2.Point2D[TileCache.protectedRects.length + 1];
            for (int i = 0; i < TileCache.protectedRects.length; ++i) {
                newarr[i] = TileCache.protectedRects[i];
            }
            newarr[TileCache.protectedRects.length] = new app.geometry2.Point2D(start, start + length);
            TileCache.protectedRects = newarr;
        }
    }
    
    public static void flush() {
    }
    
    public static void drawAt(final int target, final int x, final int y) {
        if (inBounds(x, y)) {
            lockIfUnprotected(target);
            app.font.Effects.drawAt(target, x - TileCache.offsetX, y - TileCache.offsetY);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    private static void lockIfUnprotected(final int target) {
        // Assets in protected ranges are not loaded here, though lock loads them.
        if (!TileCache.loadedFlags[target] && !isProtected(target)) {
            app.font.Effects.load(target);
            TileCache.loadedFlags[target] = true;
        }
    }
    
    public static void drawEdge(final int target, final int origin_y, final int targetX, final boolean dim_width, final int targetY) {
        if (inBounds(origin_y, targetX)) {
            lockIfUnprotected(target);
            app.font.Effects.drawEdge(target, origin_y - TileCache.offsetX, targetX - TileCache.offsetY, true, 0);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    public static void drawSized(final int target, final int targetX, final int seq, final boolean i, final int targetY, final int clipRight) {
        if (inBounds(targetX, seq)) {
            // Returns before loading when clipRight is not positive, so an empty size neither
            // loads nor stamps the asset.
            if (clipRight <= 0) {
                return;
            }
            lockIfUnprotected(target);
            app.font.Effects.drawSized(target, targetX - TileCache.offsetX, seq - TileCache.offsetY, false, targetY, clipRight);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    public static void drawSizedFlip(final int target, final int targetX, final int seq, final boolean i, final int targetY, final int clipRight, final int font) {
        if (inBounds(targetX, seq)) {
            if (clipRight <= 0) {
                return;
            }
            lockIfUnprotected(target);
            app.font.Effects.drawSizedFlip(target, targetX - TileCache.offsetX, seq - TileCache.offsetY, i, targetY, clipRight, font);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    public static void drawBox(final int target, final int targetX, final int seq, final boolean i, final int targetY, final int clipRight, final int flag, final int font) {
        if (inBounds(targetX, seq)) {
            // All three sizes must be positive before anything is loaded or drawn.
            if (clipRight <= 0 || font <= 0 || flag <= 0) {
                return;
            }
            lockIfUnprotected(target);
            app.font.Effects.drawBox(target, targetX - TileCache.offsetX, seq - TileCache.offsetY, false, 0, clipRight, flag, font);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    public static void drawClipped(final int target, final int targetX, final int seq, final int i) {
        if (inBounds(targetX, seq)) {
            if (i <= 0) {
                return;
            }
            lockIfUnprotected(target);
            app.font.Effects.drawClipped(target, targetX - TileCache.offsetX, seq - TileCache.offsetY, i);
            TileCache.lastUsed[target] = TileCache.frameClock;
        }
    }
    
    private static boolean isProtected(final int key) {
        boolean bl = false;
        if (TileCache.protectedRects != null) {
            int i = 0;
            do {
                // Ranges are checked in order and the first match ends the loop. The do-while
                // needs at least one entry, which addProtectedRect always provides.
                if (key >= TileCache.protectedRects[i].x && key < TileCache.protectedRects[i].y) {
                    bl = true;
                    break;
                }
                ++i;
            } while (i < TileCache.protectedRects.length);
        }
        return bl;
    }
    
    private static boolean inBounds(final int key, final int i) {
        // Accepts x from -1279 to 2559 and y from -751 to 1503, one screen beyond each side of the
        // view.
        return key > -1280 && key < 1280 * 2 && i > -752 && i < 752 * 2;
    }
    
    public static void update() {
        if (++TileCache.tick > TileCache.checkInterval) {
            TileCache.tick = 0;
            for (int i = 0; i < TileCache.lastUsed.length; ++i) {
                final short lastUsage = TileCache.lastUsed[i];
                // Only positive stamps are aged; -1 marks an unused asset, and a stamp of 0 is
                // passed over as well.
                if (lastUsage > 0) {
                    int age = TileCache.frameClock - lastUsage;
                    // The clock runs 0 to 32767 and then wraps, so a negative difference gets
                    // 32768 added: stamp 32760 at clock 5 gives age 13.
                    if (age < 0) {
                        age += 32768;
                    }
                    if (age > TileCache.maxAge && !isProtected(i)) {
                        app.font.Effects.unload(i);
                        TileCache.lastUsed[i] = -1;
                        TileCache.loadedFlags[i] = false;
                    }
                }
            }
            // frameClock advances only here, once per check, so maxAge counts checks and not
            // frames. With 200 and 20, an idle asset goes after roughly 200 × 21 update calls.
            if (++TileCache.frameClock < 0) {
                TileCache.frameClock = 0;
            }
        }
    }
    
    public static void lock(final int target) {
        // Unlike the draw path, lock loads protected assets too.
        if (!TileCache.loadedFlags[target]) {
            app.font.Effects.load(target);
            TileCache.loadedFlags[target] = true;
        }
        TileCache.lastUsed[target] = TileCache.frameClock;
    }
    
    public static void lockRange(final int target, final int i) {
        // Locks target through target + i - 1; an i of zero or less locks nothing.
        for (int seq = i + target, j = target; j < seq; ++j) {
            lock(j);
        }
    }
    
    public static void drawOverlay(final int x, final int y, final int clipRight, final int font) {
        if (inBounds(x, y)) {
            app.font.Screen.fillRect(x - TileCache.offsetX, y - TileCache.offsetY, clipRight, font);
        }
    }
    
    public static void clipRegion(final int x, final int y, final int originX, final int originY) {
        int i = x - TileCache.offsetX;
        int j = y - TileCache.offsetY;
        // The scissor origin is clamped to non-negative values, and its width and height are at
        // least 1280 and 752.
        i = Math.max(i, 0);
        j = Math.max(j, 0);
        final int sx = Math.max(1280, originX);
        final int sy = Math.max(752, originY);
        app.font.Screen.setScissor(i, j, sx, sy);
    }
    
    static {
        TileCache.lastUsed = new short[9439];
        TileCache.frameClock = 0;
        TileCache.maxAge = 200;
        TileCache.checkInterval = 20;
        TileCache.defaultMaxAge = 20;
        TileCache.defaultCheckInterval = 5;
    }
}
