/*
 * Steps through one of 16 tutorial sequences, each a list of text pages paired with sprites and a
 * music track. The constructor selects the row for index, builds a fixed 704x448 panel and shows
 * page 0. Each 0x64 from the next button advances one page, swaps the text and sprite, flags the
 * button on the last page and restarts the track with the page as channel parameter. 0x63 or a
 * key-4 release pops the screen; dispose writes settings and skips the track.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.economy.MusicPlayer;
import app.economy.SaveData;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.ui.Screen2;
import app.ui.SceneManager;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;

public final class TutorialScreen extends Screen2 {
    /**
     * Assigned 704 and 448 by every constructor and used for this panel's layout in place of the
     * inherited size.
     */
    protected static int screenWidth2;
    protected static int screenHeight2;
    /**
     * One row per sequence, selected by the constructor's index; each entry is a page's string id,
     * and a row's length sets the page count.
     */
    private int[][] textIds = {{0x3F0000, 0x3F0001, 0x3F0002, 0x3F0003, 0x3F0004, 0x3F0005, 0x3F0006, 0x3F0007, 0x3F0008, 0x3F0009, 0x3F000A, 0x3F000B},
        {0x400000, 0x400001, 0x400002, 0x400003, 0x400004, 0x400005, 0x400006, 0x400007, 0x400008},
        {0x410000, 0x410001, 0x410002, 0x410004, 0x410005, 0x410006, 0x410007, 0x410008, 0x410009, 0x41000A, 0x41000B, 0x41000C, 0x41000D, 0x41000F, 0x410010, 0x410011, 0x410012, 0x410013, 0x41000E},
        {0x41000B, 0x41000C, 0x41000D, 0x41000E},
        {0x41000F, 0x410010, 0x410011, 0x410012, 0x410013, 0x410014},
        {0x490000, 0x490001, 0x490004, 0x490005, 0x490008, 0x490009, 0x49000E, 0x490010, 0x490011, 0x490014, 0x490015, 0x490016, 0x490006},
        {0x490000, 0x490001, 0x490002, 0x490003, 0x490004, 0x490005, 0x490006},
        {0x490008, 0x490009},
        {0x49000E, 0x490010, 0x490011},
        {0x490014, 0x490015, 0x490016, 0x490017, 0x490018},
        {0x3C0001, 0x3C0002, 0x3C0003, 0x3C0004, 0x3C0005, 0x3C0006, 0x3C0007},
        {0x3E0000, 0x3E0001, 0x3E0002, 0x3E0003},
        {0x3D0000, 0x3D0001, 0x3D0002, 0x3D0003, 0x3D0004, 0x3D0005},
        {0x420000, 0x420001, 0x420002, 0x420004, 0x420005, 0x420006, 0x420007, 0x420008, 0x420009, 0x42000A, 0x42000B, 0x42000C, 0x42000D, 0x42000F, 0x420010, 0x420011, 0x420012, 0x420013, 0x42000E},
        {0x42000B, 0x42000C, 0x42000D, 0x42000E},
        {0x42000F, 0x420010, 0x420011, 0x420012, 0x420013, 0x420014}};
    /**
     * Matched to textIds by position. Each row must be at least as long as its textIds row,
     * because pages are bounded by the text row length.
     */
    private short[][] imageIds = {{0x3CE2, 0x3CE3, 0x3CE4, 0x3CE5, 0x3CE6, 0x3CE7, 0x3CE8, 0x3CE9, 0x3CEA, 0x3CEB, 0x3CEC, 0x3CED},
        {0x3D22, 0x3D23, 0x3D24, 0x3D25, 0x3D26, 0x3D27, 0x3D28, 0x3D29, 0x3D2A},
        {0x3290, 0x3E10, 0x3E11, 0x3D26, 0x3E12, 0x3E13, 0x3E14, 0x3E15, 0x3E16, 0x3E17, 0x3E18, 0x3E19, 0x3E1A, 0x3E1C, 0x3E1D, 0x3E1E, 0x3E1F, 0x3E1D, 0x3E1B},
        {0x3E18, 0x3E19, 0x3E1A, 0x3E1B},
        {0x3E1C, 0x3E1D, 0x3E1E, 0x3E1F, 0x3E1D, 0x3E20},
        {0x3EF0, 0x3EF1, 0x3EF4, 0x3EF5, 0x3EE9, 0x3EEA, 0x3EF7, 0x3EF8, 0x3EF9, 0x3EEB, 0x3EEC, 0x3EED, 0x3EF6},
        {0x3EF0, 0x3EF1, 0x3EF2, 0x3EF3, 0x3EF4, 0x3EF5, 0x3EF6},
        {0x3EE9, 0x3EEA},
        {0x3EF7, 0x3EF8, 0x3EF9},
        {0x3EEB, 0x3EEC, 0x3EED, 0x3EEE, 0x3EEF},
        {0x4011, 0x4013, 0x4012, 0x3CED, 0x4014, 0x4015, 0x4016, 0x400F},
        {0x400C, 0x400D, 0x400E, 0x400F},
        {0x32A1, 0x32A0, 0x3290, 0x32A2, 0x4018, 0x4019},
        {0x32A9, 0x40B9, 0x40BA, 0x3D26, 0x40BB, 0x40BC, 0x40BD, 0x40BE, 0x40BF, 0x40C0, 0x40C1, 0x40C2, 0x40C3, 0x40C5, 0x40C6, 0x40C7, 0x40C8, 0x40C6, 0x40C4},
        {0x40C1, 0x40C2, 0x40C3, 0x40C4},
        {0x40C5, 0x40C6, 0x40C7, 0x40C8, 0x40C6, 0x40C9}};
    /**
     * Track per sequence, indexed like the tables above; all three have 16 rows, so index must be
     * 0 to 15.
     */
    private int[] trackIds = {0x24, 0x2A, 0, 0xB, 0xD, 0, 1, 2, 3, 4, 1, 0x2D, 1, 0, 0xB, 0xD};
    private int index;
    /**
     * Runs from 0 to the last index of the text row and never moves backwards.
     */
    private int page;
    private StateButton nextButton;
    private TextButton titleLabel;
    private TargetMarker picture;

    public TutorialScreen(int index) {
        screenWidth2 = 704;
        screenHeight2 = 448;

        // Starts with channel parameter 0, matching page 0.
        MusicPlayer.switchTrack(trackIds[index], 0, true, true);
        MusicPlayer.setChannelParam(0, 0);
        MusicPlayer.rewind();

        buildPanel(0, screenWidth2, screenHeight2, StringTable.getString(0x3C0000));


        this.index = index;
        page = 0;

        // One percent of the panel width, which is 7 pixels for 704.
        int margin = screenWidth2/100;

        StateButton sb;

        // Placed at 97% and 95% of the panel, which is (682, 425); it posts 0x64.
        sb = new StateButton(false, 0x1273, 0x1232,
                0x1232, 0x1232,
                screenWidth2*97/100, screenHeight2*95/100);
        sb.setAction(1, 0x0064);
        addElement(nextButton = sb);

        sb = new StateButton(false, 0x1236, screenWidth2*97/100, screenHeight2*5/100);
        sb.setAction(1, 0x0063);
        addElement(sb);

        TextButton c;
        // The text area starts at 55% of the height (246) and is 201 high and 690 wide.
        c = titleLabel = new TextButton(margin, (int)(screenHeight2*0.55f),
                screenWidth2-margin*2, (int)(screenHeight2*0.45f), 4,
                StringTable.getString(textIds[index][page]), 1);
        addElement(c);

        picture = new TargetMarker( new SpritePlayer(imageIds[index][page]),
                screenWidth2/2, screenHeight2*40/100 );
        picture.scale = 0xC000;
        addElement(picture);
    }

    @Override
    public final int pollResult() {
		int action = super.pollResult();

        if (action == 0x0064) {
            // Clamped, so presses on the last page keep it there; for example, a 4-page row stops
            // at page 3.
            page = Math.min(textIds[index].length-1, page+1);
            titleLabel.label = StringTable.getString(textIds[index][page]);
            picture.target = new SpritePlayer(imageIds[index][page]);
            // Flagged on reaching the last page; the flag is never cleared on this screen.
            if (page == textIds[index].length-1) {
                nextButton.setFlagged(true);
            }
            // Each page skips and then restarts the same track, rewound, with the page number as
            // channel parameter.
            MusicPlayer.skipTrack();
            MusicPlayer.switchTrack(trackIds[index], 0, true, true);
            MusicPlayer.setChannelParam(0, page);
            MusicPlayer.rewind();
        }

		if (action == 0x0063 || KeyInput.isReleased(4)) {
            SceneManager.pop();
        }
		return action;
	}

    @Override
    public final void dispose() {
        SaveData.writeSettings();
        MusicPlayer.skipTrack();
    }

}
