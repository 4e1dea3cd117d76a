/*
 * Shows one animated sprite picked by map index and variant, with a close button, an off-edge
 * sprite button and a text block. The constructor first switches the music track and passes the
 * map id to channel 0. It then places the sprite using five parallel per-map tables, all indexed
 * by mapIndex, so mapIndex must be below 26, the length of each table. pollResult pops the screen
 * when the close button reports 99 or key 4 is released.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.CropPlot;
import app.economy.MusicPlayer;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

public final class GameSetupScreen extends Screen2
{
    /**
     * Assigned unchanged to the marker widget's scale field, one value per map index.
     */
    private static int[] scales = {
            65536, 50000, 50000, 50000, 50000, 65536, 50000,
            14000, 65536, 48000, 50000, 50000, 50000, 50000,
            65536, 65536, 65536, 65536, 65536, 65536, 65536,
            40000, 65536, 40000, 48000, 48000 };
    private static int[] cellWidths = {
            128, 200, 140, 200, 200, 128, 200,
            250, 128, 150, 128, 200, 200, 200,
            128, 128, 128, 128, 200, 200, 200,
            128, 128, 128, 150, 150 };
    private static int[] cellHeights = {
            192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192, 192, 192,
            192, 192, 192, 192, 192 };
    /**
     * Percent offsets where 50 means no shift. For map index 7 the width 250 rounds to 224, so
     * iconX = cx + 224 * (5 - 50) / 100 = cx - 100, after Java truncates -100.8 toward zero.
     */
    private static int[] xOffsets = {
            50, 50, 50, 50, 55, 50, 65,
             5, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50 };
    private static int[] yOffsets = {
            90, 90, 20, 90, 95, 90, 65,
            50, 80, 95, 90, 90, 50, 40,
            90, 90, 90, 90, 80, 50, 50,
            95, 95, 95, 95, 95 };
    protected int mapIndex;
    protected int variant;

    public GameSetupScreen(int mapId, int variant)
    {
        initTitledPanel(StringTable.getString(3538944));
        mapIndex = mapId;
        this.variant = variant;
        MusicPlayer.switchTrack(46, 0, true, true);
        MusicPlayer.setChannelParam(0, mapId);
        MusicPlayer.rewind();

        // Rounds down to a multiple of 32: a width of 250 becomes 224, and 192 stays 192.
        int w = cellWidths[mapIndex] / 32 * 32;
        int h = cellHeights[mapIndex] / 32 * 32;

        SpritePlayer spr = new SpritePlayer(CropPlot.frameIdsA[mapIndex][variant]);
        spr.setTarget(w, h);
        // The origin is the bottom-centre of the sprite's box, so (iconX, iconY) is where the
        // sprite's base stands.
        spr.setOrigin(w/2,h);

        int cx = screenWidth / 2;
        // The sprite's anchor sits at 70% of the screen height before the per-map offsets are
        // applied.
        int cy = screenHeight * 7 / 10;
        int iconX = cx + w * (xOffsets[mapIndex] - 50)/100;
        int iconY = cy + h * (yOffsets[mapIndex] - 50)/100;
        Widget widget = new TargetMarker(spr,iconX,iconY,false);
        widget.scale = scales[mapIndex];
        addElement(widget);

        widget = new SpriteButton(4857,screenWidth + (screenWidth/16),screenHeight/2,false);
        addElement(widget);

        widget = new StateButton(false,4662,screenWidth,0);
        ((StateButton)widget).setPressedColor(1,99);
        addElement(widget);

        int dim = screenWidth / 8;
        widget = new TextButton(dim,screenHeight/4,screenWidth - dim*2,screenHeight,0,
                StringTable.getString(1572873),1);
        ((TextButton)widget).shadow = false;
        ((TextButton)widget).centered = false;
        addElement(widget);
    }

    @Override
    public final int pollResult()
    {
        int result = super.pollResult();

        if (result == 99 || KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }

        return result;
    }
}
