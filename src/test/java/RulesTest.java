/*
 * Checks the lower-level rules directly: stored values, ranking inserts, GraphicsUtil's geometry,
 * pickup and hit effects, menu wrapping and stage hazards. Like JobsTest, it uses the one MIDlet
 * started by Host.start, runs game calls on the event thread through Host.run, and returns the
 * canvas to state 4 after each test. Helpers such as rankAfter and healthAfter set up the state,
 * call one game method and pass a value out of the step through a one-slot array.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: storage, ranking, geometry, pickups, damage, menus and the
 * stages' hazards and enemies.
 */
class RulesTest {

    @BeforeAll
    static void startHost() throws Exception {
        Host.start();
    }

    @AfterEach
    void backToMenu() throws Exception {
        Host.run(() -> GameCanvas.instance.setState((byte) 4));
    }

    @Test
    void recordStorageKeepsSlotsInRecordsOneUpAndReadsDecimalDigits() throws Exception {
        Host.run(() -> {
            RecordStorage written = new RecordStorage();
            // Slot 3 is written to record 4, one above the slot, as the decimal text of the value;
            // a fresh RecordStorage reads it back into intValues.
            written.setInt(3, 90817);
            written.close();
            assertEquals(90817, new RecordStorage().intValues[3]);

            RecordStore store = RecordStore.openRecordStore("data111", false);
            assertEquals("90817", new String(store.getRecord(4)));
            // Leading zeros read as 42, and an empty record reads as 0.
            store.setRecord(4, "0042".getBytes(), 0, 4);
            assertEquals(42, new RecordStorage().intValues[3]);
            store.setRecord(4, new byte[0], 0, 0);
            assertEquals(0, new RecordStorage().intValues[3]);
        });
    }

    static String rankAfter(final int score) throws Exception {
        final String[] ranks = new String[1];
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            for (int rank = 0; rank < 5; rank++) {
                // Ranks start as 900, 700, 500, 300, 100 before updateHighScores inserts the
                // player's score.
                c.saveRank(rank, 900 - rank * 200);
            }
            LevelScene.instance.player.score = score;
            LevelScene.instance.updateHighScores();
            ranks[0] = "";
            for (int rank = 0; rank < 5; rank++) {
                ranks[0] += c.loadRank(rank) + " ";
            }
        });
        return ranks[0].trim();
    }

    @Test
    void highScoresGoBelowTiesAndPushTheLastRankOff() throws Exception {
        // 600 goes between 700 and 500, 500 goes after the existing 500, and 1000 goes first, each
        // dropping the old fifth rank; 100, equal to the last rank, changes nothing.
        assertEquals("900 700 600 500 300", rankAfter(600));
        assertEquals("900 700 500 500 300", rankAfter(500));
        assertEquals("1000 900 700 500 300", rankAfter(1000));
        assertEquals("900 700 500 300 100", rankAfter(100));
    }

    @Test
    void rectanglesOverlapByBottomEdgesIncludingTouching() {
        // Each rectangle is x, bottom y, width, height, so the first covers x 0 to 10 and y 80 to
        // 100. A box at x 10 with its bottom at 80, or with its top at 100, touches it and counts;
        // x 11 or a bottom at 79 misses.
        assertTrue(GraphicsUtil.rectsOverlap(0, 100, 10, 20, 10, 80, 5, 5));
        assertTrue(GraphicsUtil.rectsOverlap(0, 100, 10, 20, 5, 120, 5, 20));
        assertFalse(GraphicsUtil.rectsOverlap(0, 100, 10, 20, 11, 100, 5, 20));
        assertFalse(GraphicsUtil.rectsOverlap(0, 100, 10, 20, 0, 79, 10, 5));
    }

    @Test
    void onScreenTestFollowsTheAnchor() {
        // The last argument is a Graphics anchor: 20 is TOP|LEFT and 36 is BOTTOM|LEFT. With 20, x
        // -9 leaves one column of a 10-wide image on screen and x -10 none, and 176 or 220 lies
        // past an edge. With 36, y 229 puts the top at 219, on screen, while y 0 puts it above.
        // The centred anchor 3 gives false even at 50,50.
        assertTrue(GraphicsUtil.isOnScreen(-9, 0, 10, 10, 20));
        assertFalse(GraphicsUtil.isOnScreen(-10, 0, 10, 10, 20));
        assertFalse(GraphicsUtil.isOnScreen(176, 0, 10, 10, 0));
        assertFalse(GraphicsUtil.isOnScreen(0, 220, 10, 10, 20));
        assertTrue(GraphicsUtil.isOnScreen(0, 229, 10, 10, 36));
        assertFalse(GraphicsUtil.isOnScreen(0, 0, 10, 10, 36));
        assertFalse(GraphicsUtil.isOnScreen(50, 50, 10, 10, 3));
    }

    @Test
    void gridStepTruncatesTowardZeroAndNeverStandsStill() {
        // Ten over 4 gives 2 and five over 4 gives 1, and the negatives give -2 and -1, so the
        // step is truncated toward zero; for (3,-3), where both quotients are 0, the expected step
        // is 3,3.
        assertArrayEquals(new int[] { 2, 1 }, GraphicsUtil.gridStep(0, 0, 10, 5, 4));
        assertArrayEquals(new int[] { -2, -1 }, GraphicsUtil.gridStep(0, 0, -10, -5, 4));
        assertArrayEquals(new int[] { 3, 3 }, GraphicsUtil.gridStep(0, 0, 3, -3, 4));
    }

    static int healthAfter(final int health, final byte kind, final byte playerState) throws Exception {
        final int[] result = new int[1];
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Player2 p = s.player;
            // Items are cleared so only this pickup meets the player; it is placed 15 pixels ahead
            // of the player, and one collidePlayerWithItems call decides the result.
            s.items.removeAllElements();
            p.health = (short) health;
            p.state = playerState;
            Actor item = new Actor((short) (p.posX + 15 - s.scrollX), p.posY, kind);
            item.setState((byte) 0);
            s.items.addElement(item);
            s.collidePlayerWithItems(new Recorder());
            result[0] = p.health;
        });
        return result[0];
    }

    @Test
    void healthPickupsAreCappedAtTwentyAndNeedALivePlayer() throws Exception {
        Host.run(() -> Host.play(0));
        // Kind 1 adds 5 capped at 20 (10 to 15, then 15 and 18 to 20), kind 2 fills health to 20,
        // and with player state 4 a pickup leaves health at 3.
        assertEquals(15, healthAfter(10, (byte) 1, (byte) 0));
        assertEquals(20, healthAfter(15, (byte) 1, (byte) 0));
        assertEquals(20, healthAfter(18, (byte) 1, (byte) 0));
        assertEquals(20, healthAfter(10, (byte) 2, (byte) 0));
        assertEquals(20, healthAfter(11, (byte) 2, (byte) 0));
        assertEquals(3, healthAfter(3, (byte) 2, (byte) 4));
    }

    @Test
    void aHitLandsOnlyWhenThePlayerIsNotStillReelingFromOne() throws Exception {
        Host.run(() -> {
            Host.play(0);
            Player2 p = LevelScene.instance.player;
            // a new level does not end the reeling from a hit taken before it
            Host.frames(p.busyDuration);
            // DOWN held keeps the player crouched in state 3. A hit of 2 leaves 18 and sets state
            // 12, with 3 kept in prevState; a second hit during the busy frames is refused, and
            // after busyDuration frames the state is 3 again and a hit lands.
            GameCanvas.instance.keyPressed(Host.DOWN);
            assertTrue(p.hit(2));
            assertEquals(18, p.health);
            assertEquals(12, p.state);
            assertEquals(3, p.prevState);
            assertFalse(p.hit(5));
            assertEquals(18, p.health);
            Host.frames(p.busyDuration);
            assertEquals(3, p.state);
            assertTrue(p.hit(1));
            assertEquals(17, p.health);
            // Released so that a later test does not start with DOWN held.
            GameCanvas.instance.keyReleased(Host.DOWN);
        });
    }

    @Test
    void menusWrapAround() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Host.mainMenu(3);
            Host.key(Host.FIRE);
            // Help's three options wrap, UP from 0 to 2 and '8' from 2 to 0; the in-game menu
            // wraps '2' from 0 to 4 and DOWN from 4 to 0; DOWN on the one-page credits list stays
            // on page 0.
            Host.key(Host.UP);
            assertEquals(2, c.optionIndex);
            Host.key('8');
            assertEquals(0, c.optionIndex);

            Host.play(0);
            Host.key(-7);
            Host.key('2');
            assertEquals(4, GameCanvas.playMenuIndex);
            Host.key(Host.DOWN);
            assertEquals(0, GameCanvas.playMenuIndex);

            Host.mainMenu(5);
            Host.key(Host.FIRE);
            Host.frames(1);
            Host.key(Host.DOWN);
            Host.frames(1);
            assertEquals(0, c.listPage);
        });
    }

    @Test
    void bunkerTrapsTheWalkerInStageOne() throws Exception {
        Host.run(() -> {
            GameCanvas c = GameCanvas.instance;
            Player2 p = LevelScene.instance.player;
            GameCanvas.chapter0Shown = true;
            GameCanvas.chapter2Shown = false;
            Host.play(1);
            // the first bunker stands at 200, here brought on screen at 100
            LevelScene.instance.scrollX = -100;
            p.posX = 100;
            // One frame traps the player in state 17 and opens the dialog for chapter 2; after
            // FIRE, state 18 comes with one life fewer.
            Host.frames(1);
            assertEquals(17, p.state);
            assertEquals(21, c.state);
            assertEquals(2, GameCanvas.chapter);
            Host.key(Host.FIRE);
            Host.framesUntil(18, 60);
            assertEquals(2, p.lives);
        });
    }

    @Test
    void stageThreeRainsAndItsSpikesAndSticksHurt() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Player2 p = s.player;
            GameCanvas.chapter3Shown = true;
            Host.play(0);
            // Stage 3 starts with 10 raindrops, each of type 11.
            assertEquals(10, s.raindrops.size());
            assertEquals(11, ((Enemy) s.raindrops.elementAt(0)).type);

            // the first spike stands in the gap at 264
            s.scrollX = -200;
            // The player's posX is a screen x: level 264 minus the scroll of 200 is 64, less 15;
            // standing at posY 173, one frame costs one health, 20 to 19.
            p.posX = (short) (264 + s.scrollX - 15);
            p.posY = 173;
            Host.frames(1);
            assertEquals(19, p.health);

            // busy is cleared so the next hit is not refused as part of the first; the hazard at
            // level x 1431 then costs one more, to 18.
            p.busy = false;
            s.scrollX = -1300;
            p.posX = (short) (1431 + s.scrollX + 2 - 9);
            p.posY = 173;
            p.setState((byte) 0);
            Host.frames(1);
            assertEquals(18, p.health);
        });
    }

    @Test
    void flyingEnemiesDiveAtAPlayerBelowThem() throws Exception {
        Host.run(() -> {
            LevelScene s = LevelScene.instance;
            Host.play(0);
            // stage 3, row 14: a kind 4 flying at y 100
            Creature e = s.enemies[14];
            // Brought 30 pixels ahead of the player, the flyer enters state 17 and on the next
            // frame moves left and down toward the player.
            e.posX = (short) (s.player.posX + 30 - s.scrollX);
            Host.frames(1);
            assertEquals(17, e.state);
            short x = e.posX;
            short y = e.posY;
            Host.frames(1);
            assertTrue(e.posX < x);
            assertTrue(e.posY > y);
        });
    }
}
