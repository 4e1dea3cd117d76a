/*
 * Builds a purchase panel for one arcade minigame from its three cost tables, showing its reward
 * icons, a price and a description, and charges for it through onStep. The constructor fills a
 * scrolling panel that nests a second scrolling strip of icons. Both panels and both layout sizes
 * are static, so each new instance replaces them. pollResult pops on close or back and passes each
 * result to onStep. onStep either awards the rewards and pops, or plays another track and raises
 * shortage dialogs whose results, 100 and 101, come back through onStep.
 */
package app.ui.hotel;

import app.animation.SpritePlayer;
import app.cooking.NetworkUtils;
import app.economy.MusicPlayer;
import app.economy.ServiceConfig;
import app.font.FontTable;
import c.a.a.a.d.KeyInput;
import app.mathutil.StringTable;
import app.minigame4.MinigameManager;
import app.ui.Dialog;
import app.ui.SceneManager;
import app.ui.Screen2;
import app.ui.graphics.HudText;
import app.ui.widget3.ScrollBar;
import app.ui.widget3.StateButton;
import app.ui.widget3.TargetMarker;
import app.ui.widget3.TextButton;
import app.ui.widget3.Widget;

/**
 * Screen for minigames from the arcade
 * 
 *
 */
public final class MinigameScreen extends Screen2 {
    /**
     * Dialog results: 100 pops the screen, and 101 opens the shop or, for a guest, pops.
     */
    private static final int DIALOG_BUY_COINS = 100;
    private static final int DIALOG_BUY_GEMS = 101;
    // Display panel
    private static ScrollBar panel2;
    // The list of rewards
    private static ScrollBar itemPanel;
    // Maps minigame menu indices to their reward icons
    public static short[][] iconIds = new short[][]{
        new short[0], new short[]{16497,16496}, new short[]{16499,16498}, new short[]{16477,16476}, new short[]{16479,16478}, new short[]{16489,16488}, new short[]{16485,16484}, new short[]{16481,16480}, new short[]{16491,16490}, new short[]{16495,16494}, new short[]{16487,16486}, new short[]{16503,16502}, new short[]{16493,16492}, new short[]{16483,16482}, new short[]{16501,16500}};
    // Rendering parameters
    public static int slotHeight;
    /**
     * Height of the icon strip; the price and title rows are placed at multiples of it.
     */
    public static int contentHeight;
    // Maps minigame menu indices to string table keys
    private int[] titleKeys = new int[]{1376256,1376266,1376267,1376258,1376259, 1376262,1376261,1376260,1376263,1376265,1376264,1376256,1376256,1376269,1376268};;
    /**
     * Minigame being purchased
     */
    protected int minigameIndex;

    
    /**
     * Sets up the screen for a specific minigame
     * @param multiplier - index of the minigame
     */
    public MinigameScreen(int multiplier) {
        super();
        initTitledPanel(StringTable.getString(1376256));
        this.minigameIndex = multiplier;
        slotHeight = 375; 
        contentHeight = 240;
        
        // gpCost reads sapphireCosts, gemCost reads coinCosts and keyCost reads rubyCosts, and
        // onStep uses the same pairing.
        int gpCost = ServiceConfig.serviceTable.sapphireCosts[minigameIndex];
        int gemCost = ServiceConfig.serviceTable.coinCosts[minigameIndex];
        int keyCost = ServiceConfig.serviceTable.rubyCosts[minigameIndex];
        // With all three costs at zero, the screen shows no price, no prev or buy button and a
        // different title.
        boolean explicitBuy = gpCost > 0 || gemCost > 0 || keyCost > 0;
        
        // Coordinates for layout
        final int left = 0;
        final int right = screenWidth;
        final int top = 0;
        final int bottom = screenHeight;
        
        // Construct the description panel
        final int titleY = screenHeight - 48 - 8;
        // Row 0 of iconIds is empty, so that index shows no icons. titleKeys and iconIds both have
        // 15 entries, so the index must be below 15.
        final int n = iconIds[multiplier].length;
        // 375/10 gives a gap of 37.
        final int spacing = slotHeight/10;
        String title = StringTable.getString(titleKeys[multiplier]);
        int length = title.length();
        // One 36-pixel line per 40 characters plus two: a 90-character title gives 4 lines and h =
        // 144.
        int _n = length / 40 + 2;
        int h = _n*36;
        panel2 = new ScrollBar(8, 48, screenWidth-16, titleY, titleY+h, true);
        
        // Construct the list panel and its content
        final int tot = n*(slotHeight+spacing);
        // Each icon takes slotHeight plus spacing, 412 pixels, so two icons need 824 plus 16 of
        // padding.
        itemPanel = new ScrollBar(left, 8, screenWidth-16, contentHeight+8, tot+16, false);
        for(int i=0; i<n; i++) {
            // Centre of icon i along the strip, offset by 8: 214 for the first and 626 for the
            // second. It is passed as the marker's first coordinate, with half the strip height as
            // the second.
            int y = (int) ((slotHeight+spacing)*(i+.5f)) + 8;
            
            SpritePlayer p = new SpritePlayer(iconIds[minigameIndex][i]);
            p.setFromPacked(0x21AD);
            TargetMarker t = new TargetMarker(p,y,contentHeight/2,false);
            itemPanel.addChild(t);
        }
        panel2.addChild(itemPanel);

        if (explicitBuy) {
            /*
             * Add the price label
             */
            
            // Build the label
            String priceLabel = StringTable.getString(3670030);
            // charispan ends as the last positive of keyCost, gpCost and gemCost, and score as
            // that cost's icon id. A positive keyCost then overrides both; otherwise keyCost takes
            // charispan, so exactly one amount is drawn. Example: gpCost 5 alone draws 5 with icon
            // 4602.
            int charispan = 0;
            int score = 4603; // Coins
            if(keyCost > 0) {
                priceLabel += " "+keyCost;
                charispan = keyCost; 
                score = 4601;
            }
            if(gpCost > 0) {
                priceLabel += " "+gpCost;
                charispan = gpCost; 
                score = 4602;
            }
            if(gemCost > 0) {
                priceLabel += " "+gemCost;
                charispan = gemCost; 
                score = 4603;
            }
            if(keyCost > 0) {
                score = 4601;
            } else {
                keyCost = charispan;
            }
            
            // Calculate where to display it
            int labelWidth = FontTable.measureText(priceLabel, 1);
            // With contentHeight 240, the price row sits at 264.
            int priceY = (int)(contentHeight*1.1f);
            int priceX = (left+right)/2-(labelWidth+49*1)/2;
            int dy = priceY + 0;
            
            // Display the label
            Widget panel = panel2;
            int width = right;
            TextButton priceLabelButton = new TextButton(priceX+0, dy, width, 46, 0, StringTable.getString(3670030)+" ", 1);
            priceLabelButton.shadow = false;
            priceLabelButton.centered = false;
            panel.addChild(priceLabelButton);
            
            // Display the price
            HudText.drawText(panel2, priceX+49*2, priceY, score, ""+keyCost);
        }

        /*
         * Add item list name label
         */
        
        // Calculate item title location
        int y = contentHeight;
        // A price row pushes the title from 240 down to 312.
        if(explicitBuy) {
            y = (int)(contentHeight*1.3f);
        }
        
        // Add item title
        panel2.addChild(new TextButton(0,y,screenWidth-16,h,8,title,1));
        
        // Add the panel
        this.addElement(panel2);        
        
        // Add screen navigation buttons last
        StateButton closeButton = new StateButton(false, 4662, right, top);
        // Prev sits at the bottom left and next at the bottom right.
        StateButton prevButton = new StateButton(false, 4677, left, bottom);
        StateButton nextButton = new StateButton(false, 4678, right, bottom);
        closeButton.setPressedColor(1, 99); // Pop on deactivate
        this.addElement(closeButton);        

        // Prev and next are added only when there is a price, so a free minigame offers only
        // close.
        if(explicitBuy) {
            prevButton.setPressedColor(1, 99); // Pop on deactivate
            
            // Buy button is active if the user has enough cash
            nextButton.setStateColor(1, 10, 1320); 
            
            this.addElement(prevButton);
            this.addElement(nextButton);
        } else {
            /*
             * Handle free activation
             */
            setTitle(StringTable.getString(1376272));
        }
        
    }

    @Override
    public final int pollResult() {
        int result = super.pollResult();
        
        // The back key is ignored unless this screen is the top scene, for example while a
        // ShopScreen pushed from here is showing.
        if(result == 99 || (SceneManager.peek() == this && KeyInput.isReleased(4))) {
            // Pop on back
            SceneManager.pop();
        } 
        
        onStep(result);
        return result;
    }

    @Override
    protected final void onStep(int step) {
        switch(step) {
        case DIALOG_BUY_GEMS:
            // Open the shop to buy gems
            if(!(ServiceConfig.guest))
                SceneManager.push(new ShopScreen());
            else SceneManager.pop();
            break;

        case DIALOG_BUY_COINS:
            // Exit the screen
            SceneManager.pop();
            break;

        case 10:
            int gpCost = ServiceConfig.serviceTable.sapphireCosts[minigameIndex];
            int gemCost = ServiceConfig.serviceTable.coinCosts[minigameIndex];
            // Costs are re-read here rather than stored. Each check with an empty body jumps to
            // the prompt below as soon as one balance is short; only when all three are covered
            // are the rewards awarded.
            int keyCost = ServiceConfig.serviceTable.rubyCosts[minigameIndex];
            // Check for insufficient funds
            if(!(ServiceConfig.serviceTable.coins >= gemCost))
                ;
            else if(!(ServiceConfig.serviceTable.sapphires >= gpCost))
                ;
            else if(!(ServiceConfig.serviceTable.rubies >= keyCost))
                ;
            else {
                // Buy the minigame and exit
                if(MinigameManager.awardRewards(minigameIndex, false)) {
                    // The track change and purchase log follow only a successful award. The pop
                    // and break run either way, so the prompt code is reached only on a shortage.
                    MusicPlayer.switchTrack(5, 0, false, true);
                    MusicPlayer.rewind();
                    NetworkUtils.logPurchase(gemCost, gpCost, keyCost, "Bought minigame "+minigameIndex);
                } 
                SceneManager.pop(); 
                break;
            }
            // Prompt the user to buy tokens
            
            MusicPlayer.switchTrack(4, 0, false, true);
            MusicPlayer.rewind();
            // Each shortage is checked separately, so a player short of both sapphires and coins
            // gets two dialogs. Sapphire and ruby shortages return 101, and a coin shortage
            // returns 100.
            if(gpCost > ServiceConfig.serviceTable.sapphires)
                SceneManager.peek().showDialog(new Dialog(null, 
                        StringTable.getString(1376257), 
                        4661,DIALOG_BUY_GEMS, -1, -1));
            if(gemCost > ServiceConfig.serviceTable.coins)
                SceneManager.peek().showDialog(new Dialog(null, 
                        StringTable.getString(1376257), 
                        4661,DIALOG_BUY_COINS, -1, -1));
            if(keyCost > ServiceConfig.serviceTable.rubies)
                SceneManager.peek().showDialog(new Dialog(null, 
                        StringTable.getString(1376257), 
                        4661,DIALOG_BUY_GEMS, -1, -1));
            break;

        default:
            break;
        }
    }
}
