/*
 * Starts the game MIDlet once in MicroEmulator's headless host and lets tests drive it. start
 * launches the host and polls the canvas state every 5 ms, recording each change, until the state
 * reaches 4. It then reads the device key codes and makes an off-screen 176 by 220 Graphics. run
 * queues a Step with callSerially and blocks the test thread until the step has run, rethrowing
 * what it threw. frames, framesUntil, key, mainMenu and play call paint and the key handlers
 * directly, so they belong inside such a step; restart re-creates the MIDlet and waits for
 * GameMIDlet._me.
 */
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet once in MicroEmulator's Headless host, the way the tests run the
 * game, and runs test steps on the host's event thread, where the host itself calls paint and
 * keyPressed, so a step never races the host's repaints.
 */
final class Host {
    /** The screen states seen from the start of the MIDlet until the main menu opened. */
    static final Vector launchStates = new Vector();
    /**
     * Off-screen target for the frames that steps paint; it is set only at the end of start, so a
     * non-null value also marks the host as already started.
     */
    private static Graphics screen;
    /** The device's key codes for the game actions, as the phone sends them. */
    static int UP, DOWN, LEFT, RIGHT, FIRE;

    /**
     * A test action that may throw checked exceptions; run passes whatever it throws back to the
     * test thread.
     */
    interface Step {
        void run() throws Exception;
    }

    static synchronized void start() throws Exception {
        if (screen != null) {
            return;
        }
        // The arguments keep record stores in memory and load the game through the system class
        // loader, the same loader that gives the tests their GameCanvas class.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        // Polls for at most 30 seconds; if state 4 never comes, the loop simply ends and setup
        // goes on, so a later assertion fails instead.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Byte state = Byte.valueOf(GameCanvas.instance.state);
            // Only changes are recorded, so a state held across many polls appears once in
            // launchStates.
            if (launchStates.isEmpty() || !launchStates.lastElement().equals(state)) {
                launchStates.addElement(state);
            }
            if (state.byteValue() == 4) {
                break;
            }
            Thread.sleep(5);
        }
        // Codes come from the canvas's own mapping of game actions, so tests press what the device
        // reports rather than fixed numbers.
        UP = GameCanvas.instance.getKeyCode(Canvas.UP);
        DOWN = GameCanvas.instance.getKeyCode(Canvas.DOWN);
        LEFT = GameCanvas.instance.getKeyCode(Canvas.LEFT);
        RIGHT = GameCanvas.instance.getKeyCode(Canvas.RIGHT);
        FIRE = GameCanvas.instance.getKeyCode(Canvas.FIRE);
        // Created last because a non-null screen is what makes later calls to start return early.
        screen = Image.createImage(176, 220).getGraphics();
    }

    /** Runs the step on the host's event thread and waits for it; its failure fails the caller. */
    static void run(final Step step) throws Exception {
        // A one-slot array lets the anonymous Runnable hand its throwable back, since captured
        // locals must be effectively final.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the Runnable on the event thread after pending paints and events, so
        // no host repaint runs while the step is under way.
        Display.getDisplay(GameMIDlet._me).callSerially(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    // Counted down in finally, so the waiting thread is released even when the
                    // step fails.
                    done.countDown();
                }
            }
        });
        // await returns false after 30 seconds, for example when the event thread is stuck; the
        // step may then still run later.
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("the host's event thread did not run the step");
        }
        // Exceptions are rethrown as they are, and an AssertionError from a step fails the test
        // with its own message.
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        }
        if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    /** On the host thread: paints n frames, as the host's repaints do. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.instance.paint(screen);
        }
    }

    /** On the host thread: paints frames until the canvas reaches the state, at most limit. */
    static void framesUntil(int state, int limit) {
        // The state is checked before each paint, so nothing is painted if the canvas is already
        // there; after limit frames it returns without failing, and callers assert the state
        // themselves.
        for (int i = 0; i < limit && GameCanvas.instance.state != state; i++) {
            GameCanvas.instance.paint(screen);
        }
    }

    /** On the host thread: a key press and release, as the phone passes them on. */
    static void key(int keyCode) {
        // The release follows at once; a key that must stay down across frames needs keyPressed
        // and keyReleased called separately, as the tests do.
        GameCanvas.instance.keyPressed(keyCode);
        GameCanvas.instance.keyReleased(keyCode);
    }

    /** On the host thread: opens the main menu, ready to take a selection. */
    static void mainMenu(int entry) {
        GameCanvas.instance.setState((byte) 4);
        // The index is set after setState so the chosen entry is the one in force when the menu
        // takes keys; five frames are then painted.
        GameCanvas.instance.mainMenuIndex = entry;
        frames(5);
    }

    /** On the host thread: enters play of a chapter the way a chosen chapter starts. */
    static void play(int storyIndex) {
        GameCanvas canvas = GameCanvas.instance;
        canvas.storyIndex = storyIndex;
        // The stage comes from the canvas's stageOrder table; the tests expect chapter 0 to play
        // stage 3, chapter 1 stage 1 and chapter 2 stage 2.
        canvas.stage = canvas.stageOrder[storyIndex];
        LevelScene.instance.player.initialized = false;
        canvas.setState((byte) 17);
        canvas.dialogActive = false;
        // Up to 20 frames are painted until the state reaches 1, the state the tests check for
        // play.
        framesUntil(1, 20);
    }

    /** Starts the MIDlet anew in the host, as its launcher does; the old one is destroyed. */
    static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Waits at most 10 seconds for the new MIDlet to set GameMIDlet._me; on timeout it returns
        // without failing.
        long end = System.currentTimeMillis() + 10000;
        while (GameMIDlet._me == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
