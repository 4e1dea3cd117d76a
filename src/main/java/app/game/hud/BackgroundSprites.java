/*
 * Places a fixed table of scenery sprites and draws them all at one shared point derived from a
 * camera origin. init halves the table once when ServiceConfig.pendingSync is set, then builds one
 * Viewport per table entry at that entry's position. update advances each viewport and drawAt
 * renders them. release drops them. drawAt does nothing until init has run or after release,
 * because position is null then.
 */
package app.game.hud;

public final class BackgroundSprites {
    private static boolean initialized = false;
    private static int[][] spritePositions = {{240, 714}, {0, 723}, {480, 718}, {720, 720}, {840, 724}, {960, 716},
        {840, 722}, {1200, 714}, {1440, 714}, {1720, 714}, {1960, 714}, {2200, 714}, {2680, 718}, {2440, 714},
        {2920, 714}, {3160, 714}};  // 16 background scenery sprite positions
    private static app.view.camera.Viewport[] sprites;
    private static app.geometry.Point position;

    public static void init() {
        // The initialized flag keeps the halving to the first init, so init after release reuses
        // the halved table; e.g. {240, 714} becomes {120, 357} once, never {60, 178}.
        if (!initialized) {
            initialized = true;
            if (app.currency.tracking.ServiceConfig.pendingSync)
                for (int i = 0; i < spritePositions.length; i++)
                    for (int j = 0; j < spritePositions[i].length; j++)
                        spritePositions[i][j] /= 2;
        }
        position = new app.geometry.Point();
        sprites = new app.view.camera.Viewport[spritePositions.length];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new app.view.camera.Viewport(1363);
            sprites[i].setPosition(spritePositions[i][0], spritePositions[i][1]);
        }
    }

    public static void update(int dt) {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].commitSelection();
        }
    }

    public static void drawAt(app.geometry.Point origin) {
        if (position == null) return;
        // The horizontal offset is scaled by 5/4 in integer math: origin.x 100 gives 125, and 3
        // gives 3 because 15 / 4 truncates.
        int offX = origin.x * 5 / 4;
        int offY = origin.y;
        position.x = offX;
        position.y = offY;
        for (int i = 0; i < sprites.length; i++)
            sprites[i].render(position, 0);
    }

    public static void release() {
        if (sprites != null)
            for (int i = 0; i < sprites.length; i++)
                sprites[i] = null;
        sprites = null;
        position = null;
    }
}
