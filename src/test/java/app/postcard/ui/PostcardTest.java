/*
 * The tests drive the real screens from outside: touches are built as Android motion events and
 * sent to the host activity, frames are run by hand, and buttons are found by reading private
 * Widget fields through reflection. Each button is matched by the result number stored in its
 * colors array. A shared local game server is started lazily by the first login and reached
 * through the game.server property. Before each test a player and a friend log in and become
 * friends, and the friend's inbox is read back from the server.
 */
package app.postcard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.currency.tracking.ServiceConfig;
import app.display.GameState;
import app.ellatec.soap.MessageListResponse;
import app.ellatec.soap.ServerResponse;
import app.frame.FrameLimiter;
import app.input.TouchInput;
import app.render.TextureManager;
import app.tasks.QueuedObjectTask;
import app.tasks.QueuedStringTask;
import app.tasks.QueuedTask;
import app.ui.draw.ObjectList;
import app.ui.screen.Dialog;
import app.ui.screen.Screen;
import app.ui.screen.ScreenManager;
import app.ui.widget.TowerSprite;
import app.ui.widget.Widget;
import host.Host;
import stub.server.GameServer;

/**
 * Postcards, from the hotel's friends button, which pushes the postcard inbox (ResultScreen):
 * a friend's new postcard pays out when the inbox opens, and a postcard chosen in the inbox's
 * menus (postcard, chapter, friend) is paid for and reaches the friend; each postcard opens. The
 * screens run on the frame the hotel scene gives them: touch, game tick, screens, frame limiter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class PostcardTest {
    /** One server for the class: the game builds its endpoints once per process. */
    private static GameServer server;
    /**
     * The test method's name goes into both login names, so each test gets its own player and
     * friend on the shared server.
     */
    @Rule
    public TestName name = new TestName();
    private Host host;
    private String friendSession;
    private int friendId;

    /**
     * Polls up to 1000 times at 10 ms, about ten seconds, then returns even if the task is
     * unfinished; callers then read whatever value the task holds, and later asserts catch a
     * timeout.
     */
    private static void await(QueuedTask task) throws InterruptedException {
        task.start();
        for (int i = 0; i < 1000 && !task.isFinished(); i++)
            Thread.sleep(10);
    }

    /**
     * getDeclaredField only sees fields declared on c itself, so callers pass the declaring class,
     * such as Widget.class or Screen.class, not the object's runtime class.
     */
    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new player and friend log in; the player's world is the game's data set. */
    @Before
    public void logIn() throws Exception {
        // Port 0 lets the server take any free port, which port() then reports for the endpoint
        // URL.
        if (server == null) {
            server = new GameServer();
            server.start(0);
            System.setProperty("game.server", "http://127.0.0.1:" + server.port() + "/");
        }
        host = new Host(System.out);
        // the GL view starts (or, after an earlier test's Activity, resumes) and takes touches
        for (int i = 0; i < 8; i++)
            host.frame();
        // The friend logs in and loads its world first, only to learn its user id for the friend
        // request and for sending postcards to it.
        QueuedStringTask friend = ServiceConfig.sbvService.getSessionId("friend of " + name.getMethodName(), "", "");
        await(friend);
        friendSession = friend.value;
        QueuedObjectTask friendWorld = ServiceConfig.sbvService.loadWorld(friendSession, 30);
        await(friendWorld);
        friendId = ((ServerResponse) friendWorld.value).userId;
        QueuedStringTask login = ServiceConfig.sbvService.getSessionId(name.getMethodName(), "", "");
        await(login);
        QueuedObjectTask world = ServiceConfig.sbvService.loadWorld(login.value, 30);
        await(world);
        // The player's world becomes the global data set, so crowns, userId and messageTable are
        // read from and updated in this object.
        ServiceConfig.dataSet = (ServerResponse) world.value;
        // The friend asks and the player accepts, so the friend appears in the player's friend
        // list.
        await(ServiceConfig.sbvService.requestFriend(friendSession, ServiceConfig.dataSet.userId));
        await(ServiceConfig.sbvService.friendResponse(login.value, friendId, true));
    }

    @After
    public void leave() {
        // ScreenManager is static, so screens left by a failed test would otherwise be on top in
        // the next one.
        while (!ScreenManager.isEmpty())
            ScreenManager.pop();
        host.finish();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("game.server");
        server.stop();
    }

    /**
     * The 16 ms sleep paces frames in wall-clock time as well as in ticks.
     */
    private void frame() throws Exception {
        TouchInput.dispatchPointers();
        GameState.tick();
        ScreenManager.updateFrame();
        ScreenManager.draw();
        FrameLimiter.tick();
        Thread.sleep(16);
    }

    /** Runs frames until the top screen is of this class and has slid in. */
    private void waitFor(Class<?> screen) throws Exception {
        // Up to 300 frames for the screen to arrive, then 30 more so its slide-in finishes before
        // any tap.
        for (int i = 0; i < 300 && !screen.isInstance(ScreenManager.peek()); i++)
            frame();
        assertTrue("top screen " + ScreenManager.peek(), screen.isInstance(ScreenManager.peek()));
        for (int i = 0; i < 30; i++)
            frame();
    }

    /**
     * Depth-first search; children are visited from the last to the first. An invisible widget is
     * not returned, but its children are still searched.
     */
    private static Widget find(Widget w, int result) throws Exception {
        if (w == null)
            return null;
        int[] colors = (int[]) field(w, Widget.class, "colors");
        if (colors != null && colors[1] == result && (Boolean) field(w, Widget.class, "visible"))
            return w;
        ObjectList children = (ObjectList) field(w, Widget.class, "children");
        // A null child list starts the index at -1, so the loop is skipped.
        for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) {
            Widget found = find((Widget) children.get(i), result);
            if (found != null)
                return found;
        }
        return null;
    }

    private void touch(int action, long down, int x, int y) {
        // Down time stays fixed while the event time is now, so down and up form one gesture;
        // recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        host.activity().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the middle of the button that answers this result on the top screen or its dialog. */
    private void tap(int result) throws Exception {
        Screen top = ScreenManager.peek();
        // With a dialog open, only the dialog's axis is searched, so buttons of the screen behind
        // it cannot be tapped.
        Dialog dialog = (Dialog) field(top, Screen.class, "dialog");
        Widget button = find((Widget) (dialog != null ? field(dialog, Dialog.class, "axis") : field(top, Screen.class, "layout")), result);
        assertNotNull("no button " + result + " on " + top, button);
        tap(button);
    }

    private void tap(Widget button) throws Exception {
        int x = button.getAbsoluteX() + button.getWidth() / 2;
        int y = button.getAbsoluteY() + button.getHeight() / 2;
        // A TowerSprite's tap point is moved back by its main image's texture offset.
        if (button instanceof TowerSprite) {
            int image = (Integer) field(button, TowerSprite.class, "mainImage");
            x -= TextureManager.getOffsetX(image);
            y -= TextureManager.getOffsetY(image);
        }
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        // Two frames run between down and up, and thirty after, so the touch is dispatched and any
        // screen change has frames to run.
        frame();
        frame();
        touch(MotionEvent.ACTION_UP, down, x, y);
        for (int i = 0; i < 30; i++)
            frame();
    }

    /** Opens the inbox and from it the postcards. */
    private void openPostcards() throws Exception {
        ScreenManager.push(new ResultScreen());
        // Stops once the inbox has built its grid or another screen is on top; a pending postcard
        // payout puts ScoreScreen up first, which result 99 closes.
        for (int i = 0; i < 300 && ScreenManager.peek() instanceof ResultScreen
                && ((ResultScreen) ScreenManager.peek()).grid == null; i++)
            frame();
        if (ScreenManager.peek() instanceof ScoreScreen)
            tap(99);
        if (ScreenManager.peek() instanceof ResultScreen) {
            waitFor(ResultScreen.class);
            tap(100);
        }
        waitFor(PostcardMenuScene.class);
    }

    /** Opens the inbox and from it the postcards, a chapter and the friend list. */
    private int openFriendList() throws Exception {
        openPostcards();
        tap(1);
        waitFor(ChapterMenu.class);
        // Read before leaving the menu: this is the postcard later looked up in messageTable and
        // compared with the message id the friend receives.
        int postcard = ((ChapterMenu) ScreenManager.peek()).selectedStage;
        tap(0);
        waitFor(ChallengeDialog.class);
        tap(998);
        waitFor(PostcardSendScene.class);
        // The send scene fills its friend list later; result 1 appears once the friend entry
        // exists.
        for (int i = 0; i < 300 && find((Widget) field(ScreenManager.peek(), Screen.class, "layout"), 1) == null; i++)
            frame();
        return postcard;
    }

    private MessageListResponse friendInbox() throws Exception {
        QueuedObjectTask inbox = ServiceConfig.messageService.getMsgList(friendSession, false);
        await(inbox);
        return (MessageListResponse) inbox.value;
    }

    @Test
    public void aNewPostcardPaysOutAndAPostcardSentReachesTheFriend() throws Exception {
        // The friend sends postcard 1 to the player, so the next inbox opening has something to
        // pay out.
        await(ServiceConfig.messageService.sendMessage(friendSession, ServiceConfig.dataSet.userId, 1, (short) 0));
        int crowns = ServiceConfig.dataSet.currentCrowns;

        ScreenManager.push(new ResultScreen());
        waitFor(ScoreScreen.class);
        int payout = ((ScoreScreen) ScreenManager.peek()).winCount;
        assertTrue(payout > 0);
        // The payout is already credited while ScoreScreen is on top; if crowns were 1000 and
        // winCount 50, 1050 is expected.
        assertEquals(crowns + payout, ServiceConfig.dataSet.currentCrowns);
        tap(99);
        waitFor(ResultScreen.class);
        // the second look at the inbox pays nothing more
        ScreenManager.pop();
        ScreenManager.push(new ResultScreen());
        for (int i = 0; i < 60; i++)
            frame();
        assertTrue(ScreenManager.peek() instanceof ResultScreen);
        assertEquals(crowns + payout, ServiceConfig.dataSet.currentCrowns);
        ScreenManager.pop();

        int postcard = openFriendList();
        tap(1);
        // After confirming, every screen is gone and the postcard's crownCost is deducted, so the
        // friend gets exactly one message from this player.
        tap(104);
        assertTrue(ScreenManager.isEmpty());
        assertEquals(crowns + payout - ServiceConfig.dataSet.messageTable[postcard].crownCost, ServiceConfig.dataSet.currentCrowns);
        MessageListResponse inbox = friendInbox();
        assertEquals(1, inbox.messages.length);
        assertEquals(ServiceConfig.dataSet.userId, inbox.messages[0].userIdFrom);
        assertEquals(postcard, inbox.messages[0].messageId);
    }

    @Test
    public void eachPostcardOpens() throws Exception {
        openPostcards();
        ObjectList cards = (ObjectList) field(field(ScreenManager.peek(), PostcardMenuScene.class, "listView"), Widget.class, "children");
        // One card per messageTable entry.
        assertEquals(ServiceConfig.dataSet.messageTable.length, cards.size());
        for (int i = 0; i < cards.size(); i++) {
            tap(find((Widget) cards.get(i), 1));
            waitFor(ChapterMenu.class);
            tap(0);
            waitFor(ChallengeDialog.class);
            // Two pops remove the challenge dialog and the chapter menu.
            ScreenManager.pop();
            ScreenManager.pop();
            waitFor(PostcardMenuScene.class);
        }
    }

    @Test
    public void withoutTheCrownsForItNoPostcardIsSent() throws Exception {
        int postcard = openFriendList();
        // One crown short of the cost: a cost of 50 leaves 49, and tapping the friend then raises
        // the dialog with button 106 instead of sending.
        ServiceConfig.dataSet.currentCrowns = ServiceConfig.dataSet.messageTable[postcard].crownCost - 1;
        tap(1);
        // the shortfall dialog, whose one button leads to the shop, stands in for the confirmation
        assertTrue(ScreenManager.peek() instanceof PostcardSendScene);
        assertNotNull(find((Widget) field(field(ScreenManager.peek(), Screen.class, "dialog"), Dialog.class, "axis"), 106));
        assertEquals(ServiceConfig.dataSet.messageTable[postcard].crownCost - 1, ServiceConfig.dataSet.currentCrowns);
        assertEquals(0, friendInbox().messages.length);
    }
}
