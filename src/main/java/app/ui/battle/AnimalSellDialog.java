/*
 * Shows a confirmation screen with a count taken from a ZooAttraction, and on confirm finishes
 * that attraction if the count is within the water stock in ServiceConfig. The constructor lays
 * out three text rows and the buttons. pollResult runs each frame: it pops the scene on code 99,
 * key 4 or a completed confirm, then passes the code to onStep. Because onStep sets submitted, the
 * pop after a successful confirm happens on the next poll, not the current one. A shortfall opens
 * a dialog whose code 101 leads to the shop, or closes the scene for guests.
 */
package app.ui.battle;

import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.Effects;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.hotel.ShopScreen;
import app.ui.widget3.SpriteButton;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import app.zoo.attraction.ZooAttraction;

public final class AnimalSellDialog extends Screen2
{
    private static AnimalSellDialog instance;
    private boolean built;
    private boolean submitted;
    private ZooAttraction source;
    private int count;

    public AnimalSellDialog(ZooAttraction pit)
    {
        this.built = false;
        this.submitted = false;
        this.source = pit;
        MusicPlayer.switchTrack(12, 0, true, true);
        MusicPlayer.rewind();
        // The count is read once here; the label shows it and onStep compares it, so both use the
        // same value.
        this.count = this.source.computeCost();
        this.initPanel();
        this.setBusy(false);
        String label = StringTable.getString(3604482);
        String countLabel = "" + this.count;
        String secondLine = StringTable.getString(3604483);
        // Text rows are left-aligned (see addTextRow), so centring subtracts half the measured
        // width: a 480-wide screen and a 100-wide label give cx = 240 - 50 = 190.
        int cx = this.screenWidth / 2 - FontTable.measureText(label, 1) / 2;
        int y = this.screenHeight / 5;
        int width = this.screenWidth * 80 / 100;
        int width1 = this.screenWidth * 10 / 100;
        this.addTextRow(cx, y, width, 46, 0, -1, label);
        this.addTextRow(this.screenWidth / 2 - 24, y * 2, width, 46, 0, 4602, countLabel);
        // The centred start is clamped to a 10% left margin: on a 480-wide screen a 420-wide line
        // would start at 30, and max(48, 30) moves it to 48.
        this.addTextRow(Math.max(width1, this.screenWidth / 2 - FontTable.measureText(secondLine, 1) / 2), y * 3, width, 65536, 0, -1, secondLine);
        this.addElement(new SpriteButton(4857, this.screenWidth + (this.screenWidth / 16), this.screenHeight / 2, false));
        StateButton cancel = new StateButton(false, 4662, this.screenWidth, 0);
        StateButton left = new StateButton(false, 4677, 0, this.screenHeight);
        StateButton right = new StateButton(false, 4678, this.screenWidth, this.screenHeight);
        // The 99 given to cancel and left is the code pollResult closes on; the 10 given to right
        // is the confirm case in onStep.
        cancel.setPressedColor(1, 99);
        left.setPressedColor(1, 99);
        right.setStateColor(1, 10, 1320);
        this.addElement(right);
        this.addElement(left);
        this.addElement(cancel);
        this.built = true;
        this.submitted = false;
        this.instance = this;
    }

    /**
     * With a sprite id other than -1, the sprite is placed at (x, y) and the text is shifted by
     * that sprite's Effects offsets so it sits on top of it; with -1 the text goes exactly at (x,
     * y).
     */
    private void addTextRow(int x, int y, int w, int h, int color, int spriteId, String text)
    {
        int yOff = 0;
        int xOff = 0;

        if (spriteId != -1)
        {
            this.addElement(new SpriteButton(spriteId, x, y));
            xOff = Effects.offsetX(spriteId);
            yOff = Effects.offsetY(spriteId);
        }

        TextButton t = new TextButton(xOff + x, yOff + y, w, h, 0, text, 1);
        t.shadow = false;
        t.centered = false;
        this.addElement(t);
    }

    @Override
    public final int pollResult()
    {
        int result = super.pollResult();

        if ((result == 99) || (this.submitted) || (KeyInput.isReleased(4)))
        {
            SceneManager.pop();
        }

        // onStep still runs after a pop in the same call, so the code's action is not lost.
        this.onStep(result);

        return result;
    }

    @Override
    protected final void onStep(int cmd)
    {
        switch (cmd)
        {
            case 10:

                // Equal values pass: a count of 30 with 30 water confirms.
                if (this.count <= ServiceConfig.serviceTable.water)
                {
                    this.source.finishAttraction();
                    this.submitted = true;
                }
                else
                {
                    // The dialog is built with 101, the code handled by the case below.
                    SceneManager.peek().showDialog(new Dialog(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }

                break;

            case 101:

                // A guest session pops this scene instead of opening ShopScreen.
                if (!ServiceConfig.guest)
                {
                    SceneManager.push(new ShopScreen());
                }
                else
                {
                    SceneManager.pop();
                }

                break;
        }
    }
}
