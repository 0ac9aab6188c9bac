/*
 * Exercises App's menu with the real App, which starts only once. Setup returns to the menu with
 * no game in progress and level 0, and each test then presses keys and steps frames, checking
 * App.mode, App.game and the music track.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The start and App's menu, driven by game key codes as the canvas hands them on.
 */
public class AppTest {
    private App app;

    @Before
    public void backToMenu() {
        app = AppHarness.start();
        App.gameInProgress = false;
        App.currentLevel = 0;
        App.mode = App.MODE_MENU;
        app.step();
    }

    private void press(int key) {
        app.press(key);
        app.step();
    }

    @Test
    public void opensOnTheMenu() {
        // App.mode is reset before each test, so the start's mode comes from the value the harness
        // recorded.
        assertEquals(App.MODE_MENU, AppHarness.modeAtStart);
        assertEquals(App.trackMenu, Music.current);
        app.paint(AppHarness.screen());
    }

    @Test
    public void newGameLoadsLevelOneAndShowsItsName() {
        press(5);
        AppHarness.steps(2);
        assertEquals(App.MODE_GAME, App.mode);
        assertEquals(Game.STATE_SHOW_LEVEL_NAME, App.game.state);
        assertEquals(0, App.game.levelIndex);
        app.paint(AppHarness.screen());
    }

    @Test
    public void backKeyLeavesToTheMenuAndContinueResumesTheLevel() {
        // Fire starts a game; fire and key 2 pass the level name and intro text, and key 3 walks.
        // Key 10 leaves to the menu with the game still in progress, so fire there continues at
        // the same x.
        press(5);
        AppHarness.steps(2);
        press(5);
        press(2);
        press(3);
        int x = Player.instance.posX;
        press(10);
        assertEquals(App.MODE_MENU, App.mode);
        assertTrue(App.gameInProgress);
        app.paint(AppHarness.screen());

        press(5);
        assertEquals(App.MODE_GAME, App.mode);
        assertEquals(Game.STATE_PLAY_GAME, App.game.state);
        assertEquals(0, App.game.levelIndex);
        assertEquals(x, Player.instance.posX);
    }

    @Test
    public void chooseLevelReachesEveryLevelBothWaysAndStartsIt() {
        // Key 2 moves to the level-choice entry. The 15 levels, 0 to 14, wrap both ways: right
        // from 14 gives 0 and left from 0 gives 14.
        press(2);
        press(5);
        assertEquals(Game.STATE_MENU, App.game.state);
        for (int i = 1; i <= 14; i++) {
            press(3);
            assertEquals(i, App.game.levelIndex);
        }
        press(3);
        assertEquals(0, App.game.levelIndex);
        press(4);
        assertEquals(14, App.game.levelIndex);
        app.paint(AppHarness.screen());
        press(4);
        press(5);
        AppHarness.steps(2);
        assertEquals(Game.STATE_SHOW_LEVEL_NAME, App.game.state);
        assertEquals(13, App.game.levelIndex);
    }
}
