/*
 * Drives the running game through its screens and its play, and checks the results in the game's
 * fields, in the text and clip rectangles it draws, and in its stored ranks. Every step that
 * touches the game runs in Host.run on the event thread. After each test the canvas goes back to
 * state 4. All tests share one MIDlet and its in-memory store, so each sets the ranks, flags and
 * player values it relies on. Only the exit test is ordered, to run last, because it destroys the
 * MIDlet before restarting it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * One test a job of JOBS.md, each driving GameMIDlet in MicroEmulator's Headless host through its
 * keys and frames, and reading the result from the game's fields and its record store.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {

    /**
     * Host.start does nothing after its first call, so this class and RulesTest share the one
     * launch.
     */
    @BeforeAll
    static void startHost() throws Exception {
        Host.start();
    }

    /** No test leaves a level running under the host's own repaints. */
    @AfterEach
    void backToMenu() throws Exception {
        // State 4 is the state mainMenu sets, so every test begins from the main menu.
        Host.run(() -> GameCanvas.instance.setState((byte) 4));
    }

    static Player2 player() {
        return LevelScene.instance.player;
    }

    static Player music() throws Exception {
        // get(null) reads the field without an instance, which works only because the field is
        // static; setAccessible lets the test read it by reflection.
        Field field = GameCanvas.class.getDeclaredField("musicPlayer");
        field.setAccessible(true);
        return (Player) field.get(null);
    }

    @Test
    void launchShowsTheLogosAndTheSplashThenTheMainMenu() {
        // These are the distinct states Host.start saw: two negative states, then 19, then 4,
        // where its polling stopped.
        assertEquals("[-2, -1, 19, 4]", Host.launchStates.toString());
    }

    @Test
    void mainMenuWrapsAroundItsSevenEntriesAndSelects() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Host.mainMenu(0);
            // UP from entry 0 wraps to 6, the last of seven entries, and DOWN wraps back to 0; the
            // digit keys '8' and '2' move down and up like the arrows.
            Host.key(Host.UP);
            assertEquals(6, c.mainMenuIndex);
            Host.key(Host.DOWN);
            assertEquals(0, c.mainMenuIndex);
            Host.key('8');
            assertEquals(1, c.mainMenuIndex);
            Host.key('2');
            assertEquals(0, c.mainMenuIndex);
            // FIRE on entry 5 leads to state 7. The left soft key, code -6, on entry 4 leads to
            // state 6, the same state that FIRE on entry 4 gives in the ranking test.
            Host.mainMenu(5);
            Host.key(Host.FIRE);
            assertEquals(7, c.state);
            Host.mainMenu(4);
            Host.key(-6);
            assertEquals(6, c.state);
        });
    }

    @Test
    void startGameShowsTheIntroThenPlaysTheFirstChapterAfresh() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Player2 p = player();
            // what a lost game leaves behind
            p.initialized = true;
            p.lives = 0;
            p.score = 4321;
            p.primaryAmmo = 1;
            p.secondaryAmmo = 0;
            // Starting anew must replace every one of these values: lives 3, score 0 and both ammo
            // counts 10 are checked once play begins.
            Host.mainMenu(0);
            Host.key(Host.FIRE);
            assertEquals(17, c.state);
            Recorder intro = new Recorder();
            c.paint(intro);
            // The painted intro is compared by its opening lines only; the message argument prints
            // the whole recorded text if they differ.
            assertTrue(intro.text.toString().startsWith("兵伐西岐\n纣王暴政，使得民\n不聊生。于是姜子\n"), intro.text.toString());
            // After eleven frames FIRE moves on, two more frames reach state 18, and up to 20
            // frames later play runs in state 1 on stage 3.
            Host.frames(11);
            Host.key(Host.FIRE);
            Host.frames(2);
            assertEquals(18, c.state);
            Host.framesUntil(1, 20);
            assertEquals(1, c.state);
            assertEquals(3, c.stage);
            assertEquals(3, p.lives);
            assertEquals(0, p.score);
            assertEquals(10, p.primaryAmmo);
            assertEquals(10, p.secondaryAmmo);
        });
    }

    @Test
    void continueStartsTheChapterSavedInSlotFive() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            // Slot 5 holds a chapter index rather than a score; Continue reads it, so index 2
            // gives storyIndex 2 and stageOrder's stage 2.
            c.saveRank(5, 2);
            Host.mainMenu(1);
            Host.key(Host.FIRE);
            assertEquals(17, c.state);
            assertEquals(2, c.storyIndex);
            assertEquals(2, c.stage);
        });
    }

    @Test
    void soundScreenTurnsMusicOnAndOffAndPlayStartsIt() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            // Entry 2 opens the sound screen, state 20, where UP turns music on and DOWN turns it
            // off; the right soft key, code -7, returns to the screen that opened it, here the
            // menu.
            Host.mainMenu(2);
            Host.key(Host.FIRE);
            assertEquals(20, c.state);
            Host.key(Host.UP);
            assertTrue(GameCanvas.musicOn);
            Host.key(Host.DOWN);
            assertFalse(GameCanvas.musicOn);
            Host.key(-7);
            assertEquals(4, c.state);

            // With musicOn false, entering play leaves the music player not started; -7 then opens
            // the in-game menu, and one DOWN followed by FIRE opens the sound screen from it.
            Host.play(0);
            assertFalse(music().getState() == Player.STARTED);
            Host.key(-7);
            Host.key(Host.DOWN);
            Host.key(Host.FIRE);
            assertEquals(20, c.state);
            // Turning music on here and backing out through state 11 into play starts the player.
            Host.key(Host.UP);
            Host.key(-7);
            assertEquals(11, c.state);
            Host.key(-7);
            assertEquals(1, c.state);
            assertEquals(Player.STARTED, music().getState());
            // musicOn is static and would otherwise carry over into later tests.
            GameCanvas.musicOn = false;
        });
    }

    @Test
    void helpTurnsItsThreePagesAndReturnsToItsOpener() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Host.mainMenu(3);
            Host.key(Host.FIRE);
            assertEquals(5, c.state);
            // Expected page counts for the three help options; UP on the first page wraps to the
            // last page, pages - 1.
            int[] pages = { 2, 2, 3 };
            for (int option = 0; option < 3; option++) {
                Host.key(Host.FIRE);
                // Option i opens state 13 + i; one frame is painted before listPageTotal is
                // checked.
                assertEquals(13 + option, c.state);
                Host.frames(1);
                assertEquals(pages[option], c.listPageTotal);
                Host.key(Host.UP);
                assertEquals(pages[option] - 1, c.listPage);
                Host.key(-7);
                assertEquals(5, c.state);
                // DOWN moves to the next option for the next round of the loop.
                Host.key(Host.DOWN);
            }
            Host.key(-7);
            assertEquals(4, c.state);

            // From the in-game menu, two DOWNs reach help, and -7 then returns to state 11 rather
            // than to the main menu.
            Host.play(0);
            Host.key(-7);
            Host.key(Host.DOWN);
            Host.key(Host.DOWN);
            Host.key(Host.FIRE);
            assertEquals(5, c.state);
            Host.key(-7);
            assertEquals(11, c.state);
        });
    }

    @Test
    void rankingShowsTheFiveStoredScoresBestFirst() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            for (int rank = 0; rank < 5; rank++) {
                // Stores 500, 400, 300, 200 and 100 in slots 0 to 4; the painted screen lists them
                // in slot order, one drawString per line.
                c.saveRank(rank, 500 - rank * 100);
            }
            Host.mainMenu(4);
            Host.key(Host.FIRE);
            assertEquals(6, c.state);
            Recorder screen = new Recorder();
            c.paint(screen);
            assertEquals("第  1  名:    500\n第  2  名:    400\n第  3  名:    300\n第  4  名:    200\n"
                    + "第  5  名:    100\n", screen.text.toString());
            Host.key(-7);
            assertEquals(4, c.state);

            // a store that can't be opened reads as zeros and drops the writes
            Common host = (Common) MIDletBridge.getMicroEmulator();
            // The real manager is kept so the finally block can put it back; the proxy throws
            // RecordStoreFullException from every method called on it.
            RecordStoreManager kept = host.getRecordStoreManager();
            host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] { RecordStoreManager.class }, (proxy, method, args) -> {
                        throw new RecordStoreFullException();
                    }));
            try {
                c.saveRank(0, 700);
                // The write of 700 is dropped and the read gives 0; once the manager is back, slot
                // 0 still holds 500.
                assertEquals(0, c.loadRank(0));
            } finally {
                host.setRecordStoreManager(kept);
            }
            assertEquals(500, c.loadRank(0));
        });
    }

    @Test
    void creditsShowAPagedListAndReturnToTheMenu() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Host.mainMenu(5);
            Host.key(Host.FIRE);
            Recorder screen = new Recorder();
            c.paint(screen);
            // The credits are checked by one line from their middle and by their last lines, which
            // end with the page marker 1/1.
            assertTrue(screen.text.toString().contains("\n发行:示例发行\n"));
            assertTrue(screen.text.toString().endsWith("www.studio.example\n1/1\n"));
            Host.key(-7);
            assertEquals(4, c.state);
        });
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void exitDestroysTheMidlet() throws Exception {
        // Kept so the test can check afterwards that the bridge's current MIDlet is no longer this
        // one.
        final MIDlet before = GameMIDlet._me;
        try {
            Host.run(() -> {
                // FIRE on entry 6 leaves the game and clears GameMIDlet._me, which is why this
                // test is ordered after all others.
                Host.mainMenu(6);
                Host.key(Host.FIRE);
            });
            assertNull(GameMIDlet._me);
            assertNotSame(before, org.microemu.MIDletBridge.getCurrentMIDlet());
        } finally {
            // The restart runs even when an assertion has failed, so later tests still find a live
            // MIDlet.
            Host.restart();
        }
    }

    @Test
    void playWalksScrollsJumpsWithAirControlAndCrouches() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Player2 p = player();
            Host.play(0);
            // Holding RIGHT for three frames scrolls the level to -12, 4 a frame; '4' held for one
            // frame scrolls back by 4, to -8.
            GameCanvas.instance.keyPressed(Host.RIGHT);
            Host.frames(3);
            GameCanvas.instance.keyReleased(Host.RIGHT);
            assertEquals(-12, s.scrollX);
            GameCanvas.instance.keyPressed('4');
            Host.frames(1);
            GameCanvas.instance.keyReleased('4');
            assertEquals(-8, s.scrollX);

            // UP jumps into state 21; holding RIGHT for two frames in the air scrolls 16 more, to
            // -24, while the player is 16 above the ground, and 10 more frames land it in state 0.
            int ground = p.posY;
            Host.key(Host.UP);
            assertEquals(21, p.state);
            GameCanvas.instance.keyPressed(Host.RIGHT);
            Host.frames(2);
            GameCanvas.instance.keyReleased(Host.RIGHT);
            assertEquals(ground - 16, p.posY);
            assertEquals(-24, s.scrollX);
            Host.frames(10);
            assertEquals(0, p.state);
            assertEquals(ground, p.posY);

            // DOWN held crouches into state 3 after one frame; releasing it returns to state 0 at
            // once, without a frame being painted.
            GameCanvas.instance.keyPressed(Host.DOWN);
            Host.frames(1);
            assertEquals(3, p.state);
            GameCanvas.instance.keyReleased(Host.DOWN);
            assertEquals(0, p.state);
        });
    }

    @Test
    void attacksSpendTheSelectedWeaponsAmmoAndFire() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Player2 p = player();
            Host.play(0);
            // '5' attacks at once, in state 7 with subState 1, and five frames end the attack.
            Host.key('5');
            assertEquals(7, p.state);
            assertEquals(1, p.subState);
            Host.frames(5);
            assertEquals(0, p.state);

            // '*' fires the selected weapon: after four frames primary ammo is 9 and the newest
            // bullet has type 1. After '0' selects weaponType 3, shots take secondary ammo and
            // make bullets of type 2.
            Host.key('*');
            Host.frames(4);
            assertEquals(9, p.primaryAmmo);
            assertEquals(1, ((Enemy) s.bullets.lastElement()).type);

            Host.frames(5);
            Host.key('0');
            assertEquals(3, p.weaponType);
            Host.key('*');
            Host.frames(3);
            assertEquals(9, p.secondaryAmmo);
            assertEquals(2, ((Enemy) s.bullets.lastElement()).type);
        });
    }

    @Test
    void enemiesTurnOnThePlayerShootAndScoreAndDropWhenKilled() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Host.play(0);
            // stage 3, row 0: a patrolling kind 7 that drops a bow
            Creature e = s.enemies[0];
            // posX is a level coordinate, so the player's screen x plus 60, minus the negative
            // scroll, places the enemy 60 pixels ahead of the player.
            e.posX = (short) (s.player.posX + 60 - s.scrollX);
            Host.frames(2);
            assertEquals(7, e.state);
            assertTrue(e.facingLeft);
            boolean shot = false;
            // The enemy's shot is looked for among enemyBullets as a type 8 bullet for up to 12
            // frames.
            for (int frame = 0; frame < 12 && !shot; frame++) {
                Host.frames(1);
                for (int i = 0; i < s.enemyBullets.size(); i++) {
                    shot |= ((Enemy) s.enemyBullets.elementAt(i)).type == 8;
                }
            }
            assertTrue(shot);

            int score = s.player.score;
            // With one hit point left, takeHit of 2 kills it and returns true; a second hit on the
            // dead enemy returns false, so a kill counts once. The next frame adds 50 points and
            // drops an item of kind 3.
            e.hitPoints = 1;
            assertTrue(e.takeHit(2, new Recorder(), (short) 0, (short) 0));
            assertFalse(e.takeHit(2, new Recorder(), (short) 0, (short) 0));
            Host.frames(1);
            assertEquals(score + 50, s.player.score);
            assertEquals(3, ((Actor) s.items.lastElement()).kind);

            // loaded again for another spawn, it scores and drops again
            e.loadConfig(s.enemySpawnTable, 0);
            e.posX = (short) (s.player.posX + 60 - s.scrollX);
            int items = s.items.size();
            // Setting hitPoints to 0 directly, without takeHit, is enough for the frame to score
            // again, 100 in all, and to add one more item.
            e.hitPoints = 0;
            Host.frames(1);
            assertEquals(score + 100, s.player.score);
            assertEquals(items + 1, s.items.size());
        });
    }

    @Test
    void pickupsRestoreHealthAndRefillAmmoWithABonus() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Player2 p = player();
            Host.play(0);
            GameCanvas.chapter1Shown = true;
            // All four kinds are placed 15 pixels ahead of the player at its height. Seventeen
            // frames let the player take them all, raising health from 5 to 20, primary ammo to
            // 10, secondary ammo to 20 and the score to 1000.
            short x = (short) (p.posX + 15 - s.scrollX);
            p.health = 5;
            p.primaryAmmo = 3;
            p.secondaryAmmo = 1;
            for (byte kind = 1; kind <= 4; kind++) {
                s.items.addElement(new Actor(x, p.posY, kind));
            }
            Host.frames(17);
            assertEquals(0, s.items.size());
            assertEquals(20, p.health);
            assertEquals(10, p.primaryAmmo);
            assertEquals(20, p.secondaryAmmo);
            assertEquals(1000, p.score);
        });
    }

    @Test
    void hudShowsHealthLivesAndBlinksTheWeaponAfterASwitch() throws Exception {
        Host.run(() -> {
            Player2 p = player();
            Host.play(0);
            p.health = 10;
            Recorder screen = new Recorder();
            GameCanvas.instance.paint(screen);
            // With health 10 the bar's clip is 42 wide, 10 * 4 + 2, starting at x 43; each clip
            // string is x,y,w,h as Recorder writes it.
            assertTrue(screen.clips.contains("43,26,42,8"), "health bar 10 * 4 + 2 wide");
            assertTrue(screen.clips.contains("48,35,7,10"), "lives digit");
            assertTrue(screen.clips.contains("85,10,48,11"), "chapter label");
            // '0' switches weapon; over the next eight paints the clip at 140,20 is missing and
            // present in turns for six frames and then stays.
            Host.key('0');
            String blink = "";
            for (int i = 0; i < 8; i++) {
                screen = new Recorder();
                GameCanvas.instance.paint(screen);
                blink += screen.clips.contains("140,20,13,10") ? "x" : "-";
            }
            assertEquals("-x-x-xxx", blink);
        });
    }

    @Test
    void dialogsScrollAdvanceAndReturnToPlay() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            // Cleared, so entering chapter 1 opens a dialog on the first frame, in state 21 with
            // chapter 0.
            GameCanvas.chapter0Shown = false;
            Host.play(1);
            Host.frames(1);
            assertEquals(21, c.state);
            assertEquals(0, GameCanvas.chapter);
            Host.frames(1);
            Host.key(Host.DOWN);
            assertEquals(1, c.lineScroll);
            Host.key(Host.UP);
            assertEquals(0, c.lineScroll);
            for (int i = 0; i < c.pageCount; i++) {
                Host.key(Host.DOWN);
            }
            assertEquals(1, GameCanvas.line);
            Host.key(Host.FIRE);
            assertEquals(1, c.state);
            assertEquals(0, GameCanvas.line);

            // For chapter 1, a single DOWN already returns to play.
            GameCanvas.chapter = 1;
            c.setState((byte) 21);
            Host.frames(1);
            Host.key(Host.DOWN);
            assertEquals(1, c.state);
        });
    }

    @Test
    void pauseShowsThePictureUntilTheRightSoftKey() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Host.play(0);
            // -6 in play pauses in state 12, which two painted frames do not change; only -7
            // resumes.
            Host.key(-6);
            assertEquals(12, c.state);
            Host.frames(2);
            assertEquals(12, c.state);
            Host.key(-7);
            assertEquals(1, c.state);
        });
    }

    @Test
    void inGameMenuResumesAndBackToMenuSavesTheChapter() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            // Slot 5 is cleared first, so the check at the end sees the chapter written on leaving
            // rather than an older value.
            c.saveRank(5, 0);
            GameCanvas.chapter0Shown = true;
            Host.play(1);
            Host.key(-7);
            assertEquals(11, c.state);
            Host.key(Host.FIRE);
            assertEquals(1, c.state);
            Host.key(-7);
            // Two UPs from entry 0 wrap through 4 to entry 3, and FIRE on it goes to the main menu
            // and stores storyIndex 1 in slot 5.
            Host.key(Host.UP);
            Host.key(Host.UP);
            assertEquals(3, GameCanvas.playMenuIndex);
            Host.key(Host.FIRE);
            assertEquals(4, c.state);
            assertEquals(1, c.loadRank(5));
        });
    }

    @Test
    void levelEndWakesTheBossWhoseDeathLeadsToTheNextChapter() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            LevelScene s = LevelScene.instance;
            GameCanvas.chapter5Shown = false;
            Host.play(0);
            Host.frames(3);
            assertEquals(18, s.boss.state);
            // A scroll of -2631 reaches the level's end; the boss had been waiting in state 18,
            // and the end opens a dialog in state 21.
            s.scrollX = -2631;
            Host.frames(1);
            assertTrue(s.levelEnded);
            assertEquals(21, c.state);
            // Closing the dialog wakes the boss into state 0. At 0 hit points it dies, state 10
            // comes within 20 frames with 5000 points, and state 17 then starts chapter 1 on stage
            // 1.
            Host.key(Host.FIRE);
            Host.frames(1);
            assertEquals(0, s.boss.state);
            int score = s.player.score;
            s.boss.hitPoints = 0;
            Host.framesUntil(10, 20);
            assertEquals(score + 5000, s.player.score);
            Host.framesUntil(17, 30);
            assertEquals(1, c.storyIndex);
            assertEquals(1, c.stage);

            // Ranks and slot 5 are zeroed, so state 10 with storyIndex 2 must write the score
            // 12345 into rank 0 and 2 into slot 5 before returning to the menu.
            for (int rank = 0; rank <= 5; rank++) {
                c.saveRank(rank, 0);
            }
            c.storyIndex = 2;
            s.player.score = 12345;
            c.setState((byte) 10);
            Host.framesUntil(4, 30);
            assertEquals(4, c.state);
            assertEquals(12345, c.loadRank(0));
            assertEquals(2, c.loadRank(5));
        });
    }

    @Test
    void deathCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Player2 p = player();
            Host.play(0);
            // Negative health costs a life in one frame, 3 to 2; the canvas passes through state
            // 18 and returns to play with health 20.
            p.health = -1;
            Host.frames(1);
            assertEquals(2, p.lives);
            Host.framesUntil(18, 30);
            Host.framesUntil(1, 20);
            assertEquals(20, p.health);

            // A posY of 261, below the 220-pixel screen, also costs a life.
            p.posY = 261;
            Host.frames(1);
            assertEquals(1, p.lives);
            Host.framesUntil(18, 30);
            Host.framesUntil(1, 20);

            // With the last life gone, state 9 comes within 30 frames, the score 777 enters rank 0
            // while slot 5 stays 0, and the menu follows.
            for (int rank = 0; rank <= 5; rank++) {
                c.saveRank(rank, 0);
            }
            p.score = 777;
            p.health = -1;
            Host.framesUntil(9, 30);
            assertEquals(9, c.state);
            assertEquals(0, p.lives);
            assertEquals(777, c.loadRank(0));
            assertEquals(0, c.loadRank(5));
            Host.framesUntil(4, 30);
            assertEquals(4, c.state);
        });
    }

    @Test
    void rankingAndSavedChapterSurviveARestartOfTheMidlet() throws Exception {
        // The values written before the restart must be read back by the new MIDlet, which relies
        // on the in-memory stores outliving it.
        final MIDlet before = GameMIDlet._me;
        Host.run(() -> {
            GameCanvas.instance.saveRank(0, 4242);
            GameCanvas.instance.saveRank(5, 2);
        });
        Host.restart();
        assertNotSame(before, GameMIDlet._me);
        Host.run(() -> {
            assertEquals(4242, GameCanvas.instance.loadRank(0));
            assertEquals(2, GameCanvas.instance.loadRank(5));
        });
    }

    @Test
    void hidingStopsRepaintAndMusicAndShowingResumesPlayMusic() throws Exception {
        Host.run(() -> {
            GameCanvas.musicOn = true;
            Host.play(0);
        });
        // Display changes are made from the test thread, and their effects are polled with waitFor
        // because the canvas reacts to being hidden and shown through the host, not at once.
        Display display = Display.getDisplay(GameMIDlet._me);
        try {
            display.setCurrent(new Form("hidden"));
            waitFor(() -> GameCanvas.instance.paused);
            assertFalse(music().getState() == Player.STARTED);
            // hidden long enough for the waiting loop to be compiled
            Thread.sleep(2000);
            display.setCurrent(GameCanvas.instance);
            waitFor(() -> !GameCanvas.instance.paused);
            // Also waits until gameThread is in a timed wait, the state the test expects of the
            // game loop once it runs again.
            waitFor(() -> GameCanvas.instance.gameThread.getState() == Thread.State.TIMED_WAITING);
            assertSame(GameCanvas.instance, display.getCurrent());
            assertEquals(Player.STARTED, music().getState());
        } finally {
            // musicOn is static, so it is reset even when the test fails.
            GameCanvas.musicOn = false;
        }
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then asserts the condition once more, so a timeout
     * fails the test.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }
}
