/*
 * Confirmation screen for placing an entity: it computes a reward from the entity's duration and
 * the catalog's xpRate and shows it between a header and a footer. On result 10 it sends a build
 * request and commits the entity. handleInput() pops the screen on result 99, on release of key 4,
 * or on the first call after a successful commit, since onResult() only sets refresh. The
 * constructor also stores the new screen in the static instance.
 */
package app.zoo.build2;

import app.core.state.CurrencyLedger;
import app.core.state.MusicSequencer;
import app.core.state.ServerConfig;
import app.evtanex.StringTable;
import app.graphics.Effects;
import app.graphics.TextLayout;
import app.input3.KeyState;
import app.screen.Popup;
import app.screen.Screen;
import app.screen.ScreenManager;
import app.ui.screen4.ShopScreen;
import app.ui.widget2.AnimatedCard;
import app.ui.widget2.ImageButton;
import app.ui.widget2.LabelButton;
import app.zoo.lot.Entity;
import app.zoo.lot.Game;

public final class PrepScreen extends Screen{

    private static PrepScreen instance=null;
    private Entity model;
    private boolean ready=false, refresh=false;
    private int score;

    public PrepScreen(Entity model) {
        this.model=model;
        MusicSequencer.switchTrack(12,0,true,true);
        MusicSequencer.stopMusic();
        // The duration is truncated to whole seconds before the reward is computed.
        score = CurrencyLedger.getRewardForSeconds((int)model.getDuration(), Game.Catalog.rates.xpRate);
        createLayout();
        setAnimating(false);
        String header=StringTable.getString(3604482),
                inline=""+score,
                footer=StringTable.getString(3604483);
        // w is 80% of the design width and margin 10%; the text rows sit at one, two and three
        // fifths of the height, e.g. 160, 320 and 480 for a height of 800.
        int w=designWidth*80/100, hw=designWidth/2, hh=designHeight/2, margin=designWidth*10/100;
        // Centres the header by subtracting half its measured width from the horizontal centre.
        int xOffset=hw-TextLayout.measureText(header, 1)/2, y=designHeight/5;
        addText(xOffset, y, w, 46, 0, -1, header);
        addText(hw-24, y*2, w, 46, 0, 4602, inline);
        // The footer is centred the same way, but its x is clamped so it never starts left of the
        // 10% margin.
        addText(Math.max(margin,hw-TextLayout.measureText(footer, 1)/2), y*3, w, 65536, 0, -1, footer);
        ImageButton fragment=new ImageButton(4857,designWidth+designWidth/16,hh,false);
        addElement(fragment);
        AnimatedCard back=new AnimatedCard(false,4662,designWidth,0),
                front=new AnimatedCard(false,4677,0,designHeight),
                diff=new AnimatedCard(false,4678,designWidth,designHeight);
        back.setColor(1,99);
        front.setColor(1,99);
        diff.setStyle(1,10,1320);
        addElement(diff);
        addElement(front);
        addElement(back);
        ready=true;
        refresh=false;
        instance=this;
    }

    // Adds a label, optionally preceded by an icon that offsets the label by the icon's size.
    private void addText(int x, int y, int w, int l, int flags, int icon, String t){
        int w2=0,h=0;
        if(icon!=-1){
            ImageButton ib=new ImageButton(icon,x,y);
            addElement(ib);
            // Both the width and the height feed the label's offset, so the label moves diagonally
            // past the icon.
            w2=Effects.getIconWidth(icon);
            h=Effects.getIconHeight(icon);
        }
        LabelButton lb=new LabelButton(x+w2,y+h,w,l,0,t,1);
        lb.defaultFrame=false;
        lb.filled=false;
        addElement(lb);
    }

    @Override
    public final int handleInput() {
        int n=super.handleInput();
        // The pop comes before onResult(n), so a result handled below is processed after this
        // screen has left the stack.
        if(n==99 || refresh || KeyState.wasJustReleased(4)){
            ScreenManager.pop();
        }
        onResult(n);
        return n;
    }

    @Override
    protected final void onResult(int n) {
        switch(n){
            case 10:
                // The reward is compared with the configured maxLevel; the request is sent only
                // when it is at or below that value.
                if(score<=ServerConfig.gameData.maxLevel){
                    score = CurrencyLedger.getRewardForSeconds((int)model.getDuration(), Game.Catalog.rates.xpRate);
                    // The type id and placement index are narrowed to short, so values outside
                    // -32768 to 32767 wrap.
                    CurrencyLedger.submitImmediate(ServerConfig.zooService.buildRequest(ServerConfig.gameData.zooState,(short)model.getTypeId(),(short)model.getPlacement().index, score));
                    Game.commit(model);
                    // This only marks the screen; the pop happens on the next handleInput() call.
                    refresh=true;
                }else{
                    // Case 101 below handles result 101, the same number given to this popup.
                    ScreenManager.peek().showPopup(new Popup(null, StringTable.getString(3604490), 4661, 101, -1, -1));
                }
                break;
            case 101:
                // With vibration off a ShopScreen is pushed on top; with it on, the top screen is
                // popped.
                if(!ServerConfig.vibrationOn){
                    ScreenManager.push(new ShopScreen());
                }else{
                    ScreenManager.pop();
                }
            break;

        }
    }
}
