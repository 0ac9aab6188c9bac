/*
 * Drives the whole game through App's own entry points. Each test starts a level as the menu
 * would, presses key codes through App.press and advances one frame per step, then checks the
 * shared Game, Player, Level, Switches and Selection instances. The helpers build on each other:
 * newGame loads a level, play also clears the name screen and intro text, standAt teleports and
 * runs one frame, and finishLevel walks on to the end screen. App and these instances live for the
 * whole JVM, so setup resets the flags a test may have left on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The adventure as App runs it: a new game from the menu, frames stepped, game keys pressed.
 */
public class AdventureTest {
    private Game game;
    private Player player;
    private Level level;

    @Before
    public void startApp() {
        AppHarness.start();
        // Cheats and invincibility carry over between tests because App and Level outlive each
        // one, so they are switched off here; the cheat test turns both on.
        App.cheatsEnabled = false;
        game = App.game;
        player = Player.instance;
        level = Level.instance;
        level.invincible = false;
    }

    /**
     * What App's "new game" does: the level loads and its name shows.
     */
    private void newGame(int levelIndex) {
        // These are the fields App's new game sets before init; three frames then bring up the
        // level name, as the first test checks.
        App.gameInProgress = false;
        App.currentLevel = levelIndex;
        App.mode = App.MODE_GAME;
        game.init();
        AppHarness.steps(3);
    }

    /**
     * A new game with the intro read, the player standing at the start.
     */
    private void play(int levelIndex) {
        newGame(levelIndex);
        // Key 5 leaves the level-name screen and key 2 closes the intro text, so after two more
        // frames the player stands on the ground at startY.
        press(5);
        press(2);
        AppHarness.steps(2);
    }

    private void press(int key) {
        // Each key is followed by exactly one frame, so a test can check a key's effect frame by
        // frame.
        App.instance.press(key);
        App.instance.step();
    }

    private void standAt(int x, int y) {
        player.teleportTo(x, y);
        App.instance.step();
    }

    private void finishLevel() {
        standAt(level.exitX, level.exitY);
        press(5);
        AppHarness.steps(2);
        // Zeroing stateDeadline lets the held-back state change happen within the next two frames
        // instead of after a wait.
        game.stateDeadline = 0;
        AppHarness.steps(2);
        assertEquals(Game.STATE_SHOW_ENDCAP, game.state);
        game.paint(AppHarness.screen());
    }

    @Test
    public void levelNameWaitsForFireThenIntroTextShowsUntilAKey() {
        newGame(3);
        assertEquals(Game.STATE_SHOW_LEVEL_NAME, game.state);
        // Key 3 does not leave the level name but key 12 does; the intro text then holds play,
        // with posY unchanged over five frames, until key 4 closes it.
        press(3);
        assertEquals(Game.STATE_SHOW_LEVEL_NAME, game.state);
        press(12);
        assertEquals(Game.STATE_PLAY_GAME, game.state);
        assertTrue(game.storyText.active);
        game.paint(AppHarness.screen());
        int y = player.posY;
        AppHarness.steps(5);
        assertEquals("play waits for the text", y, player.posY);
        press(4);
        assertFalse(game.storyText.active);
    }

    @Test
    public void playerWalksJumpsAndLandsWithTheCameraFollowing() {
        play(0);
        assertTrue(player.onGround);
        assertEquals(level.startY, player.posY);
        int scroll = level.scrollX;
        // One press of key 3 moves the player exactly 8 pixels, and five more frames let the
        // camera scroll after them. Key 1 jumps, and 30 frames are enough to land back at startY.
        press(3);
        assertEquals(level.startX + 8, player.posX);
        AppHarness.steps(5);
        assertTrue(level.scrollX > scroll);
        press(1);
        assertTrue(player.posY < level.startY);
        AppHarness.steps(30);
        assertEquals(level.startY, player.posY);
        assertTrue(player.onGround);
        assertEquals(App.trackLevel, Music.current);
        game.paint(AppHarness.screen());
    }

    @Test
    public void fireCompletesAtTheExitWorksASwitchElseOpensTheGadgetMenu() {
        play(0);
        // Away from an exit or a switch, fire opens the gadget menu, and a move key closes it
        // again.
        press(5);
        assertTrue(game.gadgetMenu.open);
        press(3);
        assertFalse(game.gadgetMenu.open);

        // The gate array is also one of the level's solids, so its closed flag at index 4 reflects
        // what the player runs into.
        int[] gate = ((int[][]) Switches.instance.list.elementAt(0))[1];
        standAt(192, 100);
        press(3);
        assertEquals("the closed gate blocks the way", 192, player.posX);
        // Near the switch at 132,100 fire toggles the gate, from closed to 0, instead of opening
        // the menu. With the gate open, the same move from 192 now reaches 200.
        standAt(132, 100);
        press(5);
        assertEquals(0, gate[4]);
        assertFalse(game.gadgetMenu.open);
        standAt(192, 100);
        press(3);
        assertEquals(200, player.posX);

        // Fire from 20 pixels above the exit does not finish the level; key 3 closes the menu that
        // fire opened, and then fire on the ground at the exit does.
        player.teleportTo(level.exitX, level.exitY - 20);
        press(5);
        assertFalse("not from mid-air", game.state == Game.STATE_GOTO_RESULT);
        press(3);
        standAt(level.exitX, level.exitY);
        press(5);
        assertEquals(Game.STATE_GOTO_RESULT, game.state);
    }

    @Test
    public void springFromTheGadgetMenuLaunchesAndComesApart() {
        play(0);
        press(5);
        press(2);
        game.paint(AppHarness.screen());
        press(5);
        assertFalse(game.gadgetMenu.open);
        SpringGadget spring = (SpringGadget) Selection.instance.gadget;
        assertTrue(level.objects.contains(spring));
        assertEquals(App.trackDecompile, Music.current);

        // After the jump, the first loop waits up to 40 frames for the spring's frame to change.
        // The second tracks the highest point, the smallest posY, over 20 frames, which must be
        // more than 50 pixels above the start.
        press(1);
        int top = player.posY;
        for (int i = 0; i < 40 && spring.frameIndex == 0; i++) {
            App.instance.step();
        }
        assertEquals(1, spring.frameIndex);
        for (int i = 0; i < 20; i++) {
            App.instance.step();
            top = Math.min(top, player.posY);
        }
        assertTrue("higher than a jump", top < level.startY - 50);

        standAt(spring.posX, level.startY);
        // Key 58 at the spring's foot removes it from the level and clears the selection.
        press(58);
        assertNull(Selection.instance.gadget);
        assertFalse(level.objects.contains(spring));

        App.cheatsEnabled = true;
        press(26);
        assertTrue(player.specialMode);
        press(54);
        assertFalse(player.specialMode);
    }

    @Test
    public void pickupsCountAndCompletionAddsBonusesRecordsBestsThenNextLevel() {
        // Stored stats are seeded so the merge shows. The best count 5 beats this run's 1 and
        // stays, while the total 9 is replaced by this run's 1. The best score 0 takes the new
        // 1100.
        App.bonusStats[0] = new int[]{5, 9};
        App.bestScores[0] = 0;
        play(0);
        // Two steps right collect the level's only pickup, and standing at 172,100 collects a
        // bonus item.
        press(3);
        press(3);
        assertEquals(1, game.gadgetMenu.pickups);
        assertEquals(1, game.gadgetMenu.pickupsTotal);
        standAt(172, 100);
        assertEquals(1, game.scoreboard.bonusItems);
        finishLevel();

        assertEquals(100 + 1000, game.scoreboard.score);
        assertEquals(1100, App.bestScores[0]);
        assertEquals("best count kept", 5, App.bonusStats[0][0]);
        assertEquals("total overwritten", 1, App.bonusStats[0][1]);
        assertEquals(1, App.pickupStats[0][0]);
        // currentLevel has already moved on to 1, and fire on the end screen loads level 1's name.
        assertEquals(1, App.currentLevel);

        press(5);
        AppHarness.steps(2);
        assertEquals(Game.STATE_SHOW_LEVEL_NAME, game.state);
        assertEquals(1, game.levelIndex);
    }

    @Test
    public void afterTheLastLevelCongratulationsThenTheMenu() {
        play(14);
        finishLevel();
        // Completing level 14 leaves currentLevel at 14. Fire shows the congratulations image, and
        // a second fire returns to the menu with gameCompleted set.
        assertEquals("a new game from here still has a level to load", 14, App.currentLevel);
        press(5);
        assertEquals(Game.STATE_GAME_COMPLETE, game.state);
        assertNotNull(game.congratsImage);
        press(5);
        assertEquals(App.MODE_MENU, App.mode);
        assertTrue(App.gameCompleted);
        assertEquals(14, App.currentLevel);
    }

    @Test
    public void fallingOutLosesLivesThenThePromptThenGameOver() {
        play(2);
        // At x -40 the player falls out. Within 25 frames one of three lives is gone and the
        // player is back at startX.
        standAt(-40, 100);
        AppHarness.steps(25);
        assertEquals(2, game.scoreboard.lives);
        assertEquals(level.startX, player.posX);

        game.scoreboard.lives = 0;
        standAt(-40, 100);
        // The loop ends on the frame that takes the last life. The fire press and the steps after
        // it make 2*fps-1 frames still in the game, and the 2*fps-th frame switches to the menu.
        while (game.scoreboard.lives == 0) {
            App.instance.step();
        }
        assertEquals(-1, game.scoreboard.lives);
        press(5);
        assertFalse("the dead do not fire", game.gadgetMenu.open);
        AppHarness.steps(2 * App.fps - 2);
        assertEquals(App.MODE_GAME, App.mode);
        App.instance.step();
        assertEquals(App.MODE_MENU, App.mode);
        assertFalse(App.gameInProgress);
        assertEquals("no level unlocked", 2, App.currentLevel);
    }

    @Test
    public void cheatKeysOnlyWithCheatsEnabled() {
        play(0);
        // With cheats disabled, none of these five keys moves the player, changes lives or turns
        // on specialMode or invincibility.
        int[] keys = {18, 20, 24, 26, 28};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        assertEquals(level.startY, player.posY);
        assertEquals(3, game.scoreboard.lives);
        assertFalse(player.specialMode || level.invincible);

        App.cheatsEnabled = true;
        // These two keys act inside press with no frame stepped: 24 lifts the player by three
        // heights and 18 puts them back at startY.
        App.instance.press(24);
        assertEquals(level.startY - 3 * player.height, player.posY);
        App.instance.press(18);
        assertEquals(level.startY, player.posY);
        // Key 26 turns on flight, so key 1 rises exactly 8 pixels; the second 26 ends it.
        press(26);
        press(1);
        assertEquals("flight", level.startY - 8, player.posY);
        press(26);
        press(28);
        assertTrue(level.invincible);
        press(28);
        // With invincibility on, falling out costs no life and only returns the player to startX.
        press(20);
        assertTrue(level.invincible);
        assertEquals(3, game.scoreboard.lives);
        standAt(-40, 100);
        AppHarness.steps(25);
        assertEquals("invincible: back at the start", 3, game.scoreboard.lives);
        assertEquals(level.startX, player.posX);
    }

    @Test
    public void musicPrefersPistonThenAlarmThenDecompileThenLevel() {
        play(0);
        // Two fire presses open the menu and place a gadget, as in the spring test. Key 62 then
        // raises the alarm, whose track plays, and elapsedTime stays frozen over three frames.
        press(5);
        press(5);
        press(62);
        assertTrue(level.alarm);
        assertEquals(App.trackAlarm, Music.current);
        long elapsed = game.elapsedTime;
        AppHarness.steps(3);
        assertEquals("the alarm stops the clock", elapsed, game.elapsedTime);
        standAt(90, 84);
        App.instance.step();
        assertSame(level.objects.elementAt(0), player.standingOn);
        assertEquals(App.trackPiston, Music.current);
        press(62);
        standAt(Selection.instance.gadget.posX, level.startY);
        assertEquals(App.trackDecompile, Music.current);
        standAt(260, 100);
        assertEquals(App.trackLevel, Music.current);
    }
}
