/*
 * Builds a fixed-size profile card: an AlignedTile holding a title label, a subtitle label below
 * it and, for a non-negative avatarIndex, an icon at the right edge. All sizes come from static
 * fields that applyScale halves once, if GameState.tutorialDone is set at the first call, whether
 * that call comes from a constructor or from either static getter. The getters let callers size
 * layouts before any card exists.
 */
package app.ui.screen4;

import app.core.state.GameState;
import app.ui.widget2.AlignedTile;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.ui.widget2.Widget;

public final class AvatarProfileScreen extends Widget
{
    /**
     * Shared by every instance and halved in place by applyScale, so 260x100 becomes 130x50 and
     * the layout's 576x96 becomes 288x48.
     */
    private   static int maxWidth = 260;
    private   static int maxHeight = 100;
    private   static int screenWidth = 576;
    private   static int screenHeight = 96;
    private   static boolean scaleApplied = false;
    protected boolean highlighted = false;
    protected String title;
    protected String subtitle;
    protected int avatarIndex;

    public AvatarProfileScreen(int x, int y, String title, String subtitle, int avatarIndex)
    {
        super(x, y);
        // Scaling must run before setWidth and the layout arithmetic below, which all read the
        // static sizes.
        applyScale();
        setWidth(maxWidth);
        setHeight(maxHeight);
        this.title = title;
        this.subtitle = subtitle;
        this.avatarIndex = avatarIndex;

        // Avatar name
        AlignedTile layout =
            new AlignedTile(1, 0, 0, AvatarProfileScreen.screenWidth, AvatarProfileScreen.screenHeight);
        LabelButton titleButton = new LabelButton(4, 2,
            AvatarProfileScreen.screenWidth - 47,
            40, 2, this.title, 1);
        titleButton.filled = false;
        titleButton.bordered = false;
        layout.addChild(titleButton);

        // Avatar description
        LabelButton subtitleButton = new LabelButton(4, 36,
            AvatarProfileScreen.screenWidth - 47,
            78, 2, this.subtitle, 2);
        subtitleButton.filled = false;
        subtitleButton.bordered = false;
        layout.addChild(subtitleButton);

        // Avatar image (if valid index)
        if(avatarIndex >= 0)
        {
            int[] avatarIcons = new int[]
            {
            4679, 4680, 4681
            };
            // avatarIndex indexes a three-entry table, so only 0, 1 and 2 are accepted; 3 or more
            // throws ArrayIndexOutOfBoundsException.
            int icon = avatarIcons[this.avatarIndex];
            // The icon sits 23 pixels left of the layout's right edge and is vertically centred: x
            // 553, y 48 unscaled, or x 265, y 24 after halving.
            layout.addChild(new ImageButton(icon,
                AvatarProfileScreen.screenWidth - 23,
                AvatarProfileScreen.screenHeight / 2, false));
        }

        addChild(layout);
    }

    // Get scaled maximum width
    public static int getMaxWidth()
    {
        AvatarProfileScreen.applyScale();
        return maxWidth;
    }

    // Get scaled maximum height
    public static int getMaxHeight()
    {
        AvatarProfileScreen.applyScale();
        return maxHeight;
    }

    // Apply scaling once based on tutorial state
    private static void applyScale()
    {
        if(!scaleApplied)
        {
            // The flag is set before the tutorial check, so tutorialDone is read only once per run
            // and a later change to it does not rescale.
            scaleApplied = true;
            if(GameState.tutorialDone)
            {
                maxWidth /= 2;
                maxHeight /= 2;
                AvatarProfileScreen.screenWidth /= 2;
                AvatarProfileScreen.screenHeight /= 2;
            }
        }
    }

    // Update layout and return result code
    @Override
    public final int update()
    {
        return super.update();
    }
}
