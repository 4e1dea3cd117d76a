/*
 * Steps through a level's pages, each pairing a text string with an animated picture and a music
 * setting, all taken by levelIndex from three parallel tables. The constructor fixes a 352 by 224
 * screen, switches to the level's track and shows page 0. handleInput advances on action 100,
 * stops at the last page and disposes the sprite that sends 100 once there, and pops on 99 or the
 * released key 4. close saves data and calls MusicPlayer.playPrevious. levelIndex must be 0 to 15,
 * because musicIds, imageIds and textIds each have 16 rows.
 */
package app.ui.screen2;

import app.currency.tracking.MusicPlayer;
import app.currency.tracking.SaveData;
import app.input.KeyInput;
import app.sprite.AnimatedActor;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.ObjectSprite;
import app.ui.widget.TextButton;
import app.ui.widget.TowerSprite;
import app.util.StringTable;

public final class LevelScreen2 extends Screen {
    public LevelScreen2(int levelIndex) {
        // The dimensions are static, so every instance shares and rewrites them. All layout below
        // comes from them: a margin of 3 and the next sprite at 341,212.
        screenWidth = 352;
        screenHeight = 224;
        // Switches to the level's track and gives channel 0 the page number 0, the same sequence
        // handleInput repeats with the new page.
        MusicPlayer.switchTrack(this.musicIds[levelIndex], 0, true, true);
        MusicPlayer.setChannelParam(0, 0);
        MusicPlayer.stopAll();
        init(0, screenWidth, screenHeight, StringTable.getString(3932160));
        this.levelIndex = levelIndex;
        stageIndex = 0;
        int CONTENT_MARGIN = screenWidth / 100;
        int nextBtnX = screenWidth * 97 / 100;
        int nextBtnY = screenHeight * 95 / 100;
        TowerSprite nextSprite = new TowerSprite(false, 4723, 4658, 4658, 4658, nextBtnX, nextBtnY);
        nextSprite.setColor(1, 100);
        addElement(nextSprite);
        nextButton = nextSprite;
        TowerSprite closeSprite = new TowerSprite(false, 4662, screenWidth * 97 / 100, screenHeight * 5 / 100);
        closeSprite.setColor(1, 99);
        addElement(closeSprite);
        String label = StringTable.getString(this.textIds[this.levelIndex][stageIndex]);
        // The text area covers the lower 45% of the screen: y 123, height 100 and width 346 after
        // two margins of 3, all truncated to whole pixels.
        infoLabel = new TextButton(CONTENT_MARGIN, (int) (screenHeight * 0.55F), screenWidth - CONTENT_MARGIN * 2, (int) (screenHeight * 0.45F), 4, label, 1);
        addElement(infoLabel);
        // The picture for page 0 is centred horizontally at 176 and placed 40% down, at y 89.
        levelPicture = new ObjectSprite(new AnimatedActor(this.imageIds[this.levelIndex][stageIndex]), screenWidth / 2, screenHeight * 40 / 100);
        levelPicture.scale = 0xC000;
        addElement(levelPicture);
    }

    @Override
    public final int handleInput() {
        int action = super.handleInput();

        if (action == 100) {
            // The page count comes from textIds alone. For level 3, with four entries, page 2
            // advances to 3 and further presses stay on 3. imageIds is read with the same page, so
            // its row must be at least as long as the textIds row.
            stageIndex = Math.min(textIds[levelIndex].length - 1, stageIndex + 1);
            infoLabel.label = StringTable.getString(textIds[levelIndex][stageIndex]);
            levelPicture.model = new AnimatedActor(imageIds[levelIndex][stageIndex]);
            // Removes the next button once the last stage is reached.
            if (stageIndex == textIds[levelIndex].length - 1) {
                // The sprite is disposed only when the last page is reached, so action 100 can no
                // longer come from it afterwards.
                nextButton.dispose(true);
            }

            // The previous track is restored before switching again, as close does.
            // setChannelParam then receives the new page number rather than 0.
            MusicPlayer.playPrevious();
            MusicPlayer.switchTrack(this.musicIds[levelIndex], 0, true, true);
            MusicPlayer.setChannelParam(0, stageIndex);
            MusicPlayer.stopAll();
        }
        if (action == 99 || KeyInput.isKeyReleased(4)) {
            ScreenManager.pop();
        }
        return action;
    }

    @Override
    public final void close() {
        // Saving comes first on every close, followed by restoring the previous music.
        SaveData.save();
        MusicPlayer.playPrevious();
    }

    protected static int screenWidth;
    protected static int screenHeight;
    private int levelIndex;
    private int stageIndex;
    private TextButton infoLabel;
    private ObjectSprite levelPicture;
    private TowerSprite nextButton;

    /**
     * One music id per level, read by levelIndex both on construction and on each page change.
     */
    private int[] musicIds = new int[]{36, 42, 0, 11, 13, 0, 1, 2, 3, 4, 1, 45, 1, 0, 11, 13};
    /**
     * Rows are levels and columns are pages; each row is read together with the textIds row of the
     * same index.
     */
    private short[][] imageIds = new short[][]{
            {15586, 15587, 15588, 15589, 15590, 15591, 15592, 15593, 15594, 15595, 15596, 15597},
            {15650, 15651, 15652, 15653, 15654, 15655, 15656, 15657, 15658},
            {12944, 15888, 15889, 15654, 15890, 15891, 15892, 15893, 15894, 15895, 15896, 15897, 15898, 15900, 15901, 15902, 15903, 15901, 15899},
            {15896, 15897, 15898, 15899},
            {15900, 15901, 15902, 15903, 15901, 15904},
            {16112, 16113, 16116, 16117, 16105, 16106, 16119, 16120, 16121, 16107, 16108, 16109, 16118},
            {16112, 16113, 16114, 16115, 16116, 16117, 16118},
            {16105, 16106},
            {16119, 16120, 16121},
            {16107, 16108, 16109, 16110, 16111},
            {16401, 16403, 16402, 15597, 16404, 16405, 16406, 16399},
            {16396, 16397, 16398, 16399},
            {12961, 12960, 12944, 12962, 16408, 16409},
            {12969, 16569, 16570, 15654, 16571, 16572, 16573, 16574, 16575, 16576, 16577, 16578, 16579, 16581, 16582, 16583, 16584, 16582, 16580},
            {16577, 16578, 16579, 16580},
            {16581, 16582, 16583, 16584, 16582, 16585},
    };
    /**
     * Text ids per page. The length of each row sets how many pages a level has and where the next
     * sprite is removed.
     */
    private int[][] textIds = new int[][]{
            {4128768, 4128769, 4128770, 4128771, 4128772, 4128773, 4128774, 4128775, 4128776, 4128777, 4128778, 4128779},
            {4194304, 4194305, 4194306, 4194307, 4194308, 4194309, 4194310, 4194311, 4194312},
            {4259840, 4259841, 4259842, 4259844, 4259845, 4259846, 4259847, 4259848, 4259849, 4259850, 4259851, 4259852, 4259853, 4259855, 4259856, 4259857, 4259858, 4259859, 4259854},
            {4259851, 4259852, 4259853, 4259854},
            {4259855, 4259856, 4259857, 4259858, 4259859, 4259860},
            {4784128, 4784129, 4784132, 4784133, 4784136, 4784137, 4784142, 4784144, 4784145, 4784148, 4784149, 4784150, 4784134},
            {4784128, 4784129, 4784130, 4784131, 4784132, 4784133, 4784134},
            {4784136, 4784137},
            {4784142, 4784144, 4784145},
            {4784148, 4784149, 4784150, 4784151, 4784152},
            {3932161, 3932162, 3932163, 3932164, 3932165, 3932166, 3932167},
            {4063232, 4063233, 4063234, 4063235},
            {3997696, 3997697, 3997698, 3997699, 3997700, 3997701},
            {4325376, 4325377, 4325378, 4325380, 4325381, 4325382, 4325383, 4325384, 4325385, 4325386, 4325387, 4325388, 4325389, 4325391, 4325392, 4325393, 4325394, 4325395, 4325390},
            {4325387, 4325388, 4325389, 4325390},
            {4325391, 4325392, 4325393, 4325394, 4325395, 4325396},
    };
}
