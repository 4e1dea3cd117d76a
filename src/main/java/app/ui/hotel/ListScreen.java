/*
 * Shows a titled notice with a description, a link button and a close button. Result 99 pops this
 * screen, result 100 hands a URL to UiHelper.openUrlOnUiThread and then empties the scene stack,
 * and a release of key 4 also pops the screen.
 */
package app.ui.hotel;

import app.mathutil.StringTable;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.widget3.StateButton;
import app.ui.widget3.TextButton;
import c.a.a.a.d.KeyInput;
import c.a.a.a.http.UiHelper;

public final class ListScreen extends Screen2
{
    public ListScreen()
    {
        super();
        this.initTitledPanel(StringTable.getString(4390912));

        StateButton linkBtn;
        StateButton closeBtn;

        int centerX = this.screenWidth / 2;
        int closeX = this.screenWidth;

        // The text is inset 82 px on each side, so it fills the screen minus 164 px in each
        // dimension.
        TextButton descriptionText = new TextButton(82, 82, this.screenWidth - 164, this.screenHeight - 164, 0, StringTable.getString(4390913), 1);
        descriptionText.shadow = true;
        descriptionText.centered = true;
        this.addElement(descriptionText);

        closeBtn = new StateButton(false, 4662, closeX, 0);
        linkBtn = new StateButton(false, 4726, centerX, (int)((float)screenHeight * 0.8f));
        closeBtn.setPressedColor(1, 99);
        linkBtn.setPressedColor(1, 100);
        this.addElement(linkBtn);
        this.addElement(closeBtn);
    }

    @Override
    public int pollResult()
    {
        int result = super.pollResult();
        switch (result)
        {
        case 99:
            SceneManager.pop();
            break;
        case 100:
            UiHelper.openUrlOnUiThread(".");
            while (!SceneManager.isEmpty())
            {
                SceneManager.pop();
            }
            break;
        }
        // Skipped for result 99, which has already popped this screen in the switch above.
        if (result != 99 && KeyInput.isReleased(4))
        {
            SceneManager.pop();
        }
        return result;
    }

}
