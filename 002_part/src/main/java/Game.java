/*
 * Runs one play session as a state machine: update() advances the level timer, applies any state
 * change queued by setState, then does the current state's work, while paint() and handleKey()
 * dispatch on the same state field. A level goes through GOTO_LEVEL, LOAD_LEVEL (loadLevel),
 * SHOW_LEVEL_NAME and PLAY_GAME (updateLevel each frame). After completeLevel it moves through
 * GOTO_RESULT, LOAD_RESULT (endGame), SHOW_RESULT and SHOW_ENDCAP, where nextLevel loops back or
 * ends in GAME_COMPLETE. The Player, Level, GadgetMenu, StoryText, Camera and Scoreboard built in
 * the constructor live for the whole session and are reset per level. Results go into App's
 * per-level stat arrays, and App.mode is switched to leave for the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game implements ScreenModule {
    /**
     * Both collaborators are only called from endGame, host before owner.
     */
    private GameOwner owner;
    private GameHost host;

    /**
     * Set by the constructor; recordLevelStats reads elapsedTime through it.
     */
    public static Game instance;
    /**
     * Overwritten in the constructor; after that it holds the clock reading of the last
     * updateElapsed call or of beginLevel.
     */
    public long lastUpdateTime = -1;
    /**
     * Milliseconds credited to the level timer by the latest updateElapsed call: 0 while paused,
     * never more than 500.
     */
    public long frameDelta;
    /**
     * Level play time in milliseconds; zeroed by loadLevel and beginLevel, compared against
     * App.bestTimes when the level is completed.
     */
    public long elapsedTime;
    /**
     * Counts update calls made while no story text is showing; frameCount counts every update and
     * drives the blinking prompts.
     */
    public int gameplayFrames;
    public int frameCount;
    public int scrollOffset = 0;
    public int delayLong = 250;
    public int delayMedium = 80;
    public int delayShort = 50;

    /**
     * Maps levelIndex to the level number given to Level.load and used to pick the name and
     * description texts. As listed, each entry equals its index. Its length sets the wrap-around
     * range of the menu selector.
     */
    public static final int[] levelOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};


    public static final int[][] hudSlots = new int[][]{
            {4, 10, 5, 20, 20},
            {0, 31, 5, 20, 20},
            {5, 53, 5, 20, 20},
            {2, 10, 27, 20, 20},
            {6, 31, 27, 20, 20},
            {3, 53, 27, 20, 20}};


    /**
     * state is what update, paint and handleKey act on; nextState is the queued value that
     * applyPendingState copies into it at the start of the next update.
     */
    public int state;
    public int nextState;
    public static final int STATE_NONE = 0;
    public static final int STATE_MENU = 1;
    public static final int STATE_GOTO_LEVEL = 2;
    public static final int STATE_LOAD_LEVEL = 3;
    public static final int STATE_SHOW_LEVEL_NAME = 4;
    public static final int STATE_PLAY_GAME = 5;
    public static final int STATE_GOTO_RESULT = 6;
    public static final int STATE_LOAD_RESULT = 7;
    public static final int STATE_SHOW_RESULT = 8;
    public static final int STATE_SHOW_ENDCAP = 9;
    public static final int STATE_GAME_OVER = 10;
    public static final int STATE_GAME_COMPLETE = 11;

    /**
     * Position in levelOrder of the level being played or chosen in the menu; nextLevel moving it
     * past Config.finalLevel ends the game.
     */
    public int levelIndex;
    /**
     * Clock time after which SHOW_RESULT advances to SHOW_ENDCAP; completeLevel sets it two
     * seconds ahead.
     */
    public long stateDeadline;

    /**
     * introPending makes playIntro run once per level, and levelStartPending makes updateLevel
     * post App.pendingEvent 9 once per level; loadLevel sets both.
     */
    public boolean introPending;
    public boolean levelStartPending;
    public boolean levelLoaded;


    /**
     * Loaded by showCongrats; while it is null, paintCongrats only clears the screen.
     */
    public Image congratsImage;


    public void updateElapsed() {
        // The level timer only runs while nothing blocks play and the player is alive
        long now = System.currentTimeMillis();

        if (Level.instance.alarm || GadgetMenu.instance.open ||
                StoryText.instance.active || Scoreboard.instance.lives < 0) {
            // lives below 0 marks the player as dead; fire, selectMusic and paintGame use the same
            // test.
            frameDelta = 0;
        } else {
            frameDelta = now - lastUpdateTime;

            if (frameDelta < 0) {
                // Clock went backwards
                frameDelta = 0;

            } else if (frameDelta > 500) {
                // Caps a long stall: a gap of 1200 ms between updates adds only 500 ms to
                // elapsedTime.
                frameDelta = 500;
            }

            elapsedTime += frameDelta;
        }

        // Updated even while paused, so after a pause the next delta covers one frame rather than
        // the whole pause.
        lastUpdateTime = now;
    }

    public Game(GameOwner owner,
                GameHost host) {
        System.out.println("Game:creator");
        this.owner = owner;
        this.host = host;

        new Painter();

        // Assigned before the sub-objects are built, so any of them reading Game.instance during
        // construction sees this object.
        instance = this;

        System.out.println("1");
        player = new Player();

        System.out.println("2");
        level = new Level();

        System.out.println("3");
        gadgetMenu = new GadgetMenu();

        System.out.println("4");
        // Gadget menu resources are loaded once here; loadLevel only resets the menu.
        gadgetMenu.loadResources();

        System.out.println("5");
        storyText = new StoryText();

        System.out.println("6");
        camera = new Camera();

        System.out.println("7");
        scoreboard = new Scoreboard();

        System.out.println("8");

        // Taken last so the first updateElapsed does not count construction time.
        lastUpdateTime = System.currentTimeMillis();

        System.out.println("~Game:creator");

    }


    public void loadLevel() {
        System.out.println("Game:loadLevel");
        System.out.println("Translated lookup level: " + levelOrder[levelIndex]);

        // One-shot flags consumed later by playIntro and updateLevel.
        introPending = true;
        levelStartPending = true;

        levelLoaded = true;

        // The timer restarts here and again in beginLevel, so time spent on the level-name screen
        // is not counted.
        elapsedTime = 0;

        // Order matters: the scoreboard is cleared before the level loads, and its per-level start
        // runs only after the load. The level is started before the player is reset and placed,
        // and the camera snaps only once the player is at the start.
        scoreboard.reset();

        level.load(levelOrder[levelIndex]);
        scoreboard.startLevel();
        level.start();

        player.reset();
        player.placeAtStart();
        gadgetMenu.reset();
        camera.reset();

        camera.snapToPlayer();

        // Effects and story text are cleared, including queued text, so nothing from the previous
        // level carries over.
        Effects.instance.reset();
        StoryText.clearQueue();
        StoryText.instance.reset();

        System.out.println("~Game:loadLevel");
    }


    public void unloadResources() {
        System.out.println("unload resources");
        level.unload();
    }

    /**
     * Used during GOTO_LEVEL and LOAD_LEVEL; in those states paintLevelName shows a fixed footer
     * instead of the blinking prompt.
     */
    public void paintLevel(Graphics g) {
        paintLevelName(g);
    }


    public void setState(int toState) {
        setState(toState, false);
    }

    /**
     * With immediate true both fields are set, so applyPendingState sees no change and
     * onStateChanged, with its music, is skipped. Otherwise only nextState changes, so if several
     * deferred calls come before the next update, only the last one takes effect.
     */
    public void setState(int toState, boolean immediate) {
        if (immediate) {
            System.out.println("Game: setState immediately to: " + toState);

            state = toState;
            nextState = toState;
            return;
        }

        // Applied at the start of the next update
        System.out.println("Game: setState deferred: " + toState);
        nextState = toState;
    }

    /**
     * Called once per update before dispatch, so each deferred transition lands on the following
     * update: the GOTO_LEVEL update queues LOAD_LEVEL, and loadLevel runs on the next update.
     */
    public void applyPendingState() {
        if (nextState == state) {
            return;
        }
        System.out.println("Game: switching state from " + state + " to " + nextState);
        state = nextState;
        onStateChanged();
    }

    /**
     * Picks the music for the state just entered; PLAY_GAME defers to selectMusic, which
     * updateLevel also calls every frame.
     */
    public void onStateChanged() {
        switch (state) {
            case STATE_NONE:
                Music.play(App.trackQuiet);
                break;
            case STATE_MENU:
                Music.play(App.trackMenu);
                break;
            case STATE_GOTO_LEVEL:
                Music.play(App.trackQuiet);
                break;
            case STATE_LOAD_LEVEL:
                Music.play(App.trackQuiet);
                break;
            case STATE_SHOW_LEVEL_NAME:
                Music.play(App.trackJingle);
                break;
            case STATE_PLAY_GAME:
                selectMusic();
                break;
            case STATE_GOTO_RESULT:
            case STATE_LOAD_RESULT:
                Music.play(App.trackQuiet);
                break;
            case STATE_SHOW_RESULT:
                Music.play(App.trackQuiet);
                break;
            case STATE_SHOW_ENDCAP:
                Music.play(App.trackJingle);
                break;
            case STATE_GAME_OVER:
                Music.play(App.trackJingle);
                break;
            case STATE_GAME_COMPLETE:
                Music.play(App.trackJingle);
                break;
            default:
                break;
        }
    }


    /**
     * Restarts the timer from now so the level-name screen is not counted; the switch to PLAY_GAME
     * lands on the next update.
     */
    public void beginLevel() {
        lastUpdateTime = System.currentTimeMillis();
        elapsedTime = 0;
        setState(STATE_PLAY_GAME);
    }


    /**
     * Draws from state only, so between a deferred setState and the next update the previous
     * state's screen is still shown.
     */
    public void paint(Graphics g) {
        switch (state) {
            case STATE_SHOW_LEVEL_NAME:
                paintLevelName(g);
                break;
            case STATE_GOTO_LEVEL:              // fall
            case STATE_LOAD_LEVEL:
                paintLevel(g);
                break;
            case STATE_PLAY_GAME:
                paintGame(g);
                break;
            case STATE_GOTO_RESULT:      // fall
            case STATE_LOAD_RESULT:         // fall
            case STATE_SHOW_RESULT:         // fall
            case STATE_SHOW_ENDCAP:
                paintStats(g);
                break;
            case STATE_GAME_OVER:
                paintMessage(g);
                break;
            case STATE_GAME_COMPLETE:
                paintCongrats(g);
                break;
            case STATE_MENU:
                paintLevelNumber(g);
                break;
            default:
                System.out.println("Game:paint: Unhandled state: " + state);
        }
    }

    /**
     * A resumed game keeps its state, levelIndex and sub-objects as they were. A new game starts
     * at App.currentLevel and jumps straight to GOTO_LEVEL without onStateChanged, so the quiet
     * track set here stays.
     */
    public void init() {
        System.out.println("Game:init");

        Music.play(App.trackQuiet);

        if (App.gameInProgress) {
            System.out.println("Resuming a game in progress...");
        } else {
            // New game
            System.out.println("Starting a new game on level... " + (App.currentLevel + 1));
            levelIndex = App.currentLevel;
            setState(STATE_GOTO_LEVEL, true);
        }

        System.out.println("~Game:init");
    }

    /**
     * Order: timer first, then frame counters, then the queued state change, then the current
     * state's own step.
     */
    public void update() {
        updateElapsed();

        if (!storyText.active) {
            gameplayFrames++;
        }
        frameCount++;

        applyPendingState();

        switch (state) {
            case STATE_NONE:
                System.out.println("Game state NONE");
                break;
            case STATE_GOTO_LEVEL:
                setState(STATE_LOAD_LEVEL);
                break;
            case STATE_LOAD_LEVEL:
                loadLevel();
                setState(STATE_SHOW_LEVEL_NAME);
                break;
            case STATE_SHOW_LEVEL_NAME:
                break;
            case STATE_PLAY_GAME:
                updateLevel();
                break;
            case STATE_GOTO_RESULT:
                setState(STATE_LOAD_RESULT);
                break;
            case STATE_LOAD_RESULT:
                endGame();
                break;
            case STATE_SHOW_RESULT:
                // Waits until the stateDeadline set by completeLevel has passed; the frames spent
                // in GOTO_RESULT and LOAD_RESULT count towards the two seconds.
                if (stateDeadline < System.currentTimeMillis()) {
                    setState(STATE_SHOW_ENDCAP);
                }
                break;
            case STATE_SHOW_ENDCAP:
                break;
            case STATE_GAME_OVER:
                break;
            case STATE_GAME_COMPLETE:
                break;
            case STATE_MENU:
                break;
            default:
                System.out.println("Game:update: Unhandled state: " + state);
                break;
        }
    }

    public void enterMenu() {
        releaseGadget(1);
    }

    /**
     * Key codes 10 and 62 are handled in every state before the state dispatch.
     */
    public void handleKey(int key) {

        // Leave to the menu, keeping the game in progress
        if (key == 10) {
            // gameInProgress set to true makes init resume this game rather than start a new one.
            App.gameInProgress = true;
            App.mode = App.MODE_MENU;
            return;
        }
        if (key == 62) {
            Level.instance.onHashKey();
            return;
        }

        // Loading and result states ignore all other keys.
        switch (state) {
            case STATE_NONE:                // fall
            case STATE_LOAD_LEVEL:          // fall
            case STATE_GOTO_LEVEL:          // fall
            case STATE_GOTO_RESULT:         // fall
            case STATE_LOAD_RESULT:         // fall
            case STATE_SHOW_RESULT:         // fall
                return;

            case STATE_MENU:
                handleMenuKey(key);
                break;

            case STATE_PLAY_GAME:
                handleGameKey(key);
                break;

            case STATE_SHOW_LEVEL_NAME:
                // Keys 5 and 12 confirm on the prompt screens.
                if ((key == 5) || (key == 12)) {
                    beginLevel();
                }
                break;

            case STATE_GAME_OVER:
                if ((key == 5) || (key == 12)) {
                    // Back to menu
                    App.gameInProgress = false;
                    App.mode = App.MODE_MENU;
                }
                break;

            case STATE_SHOW_ENDCAP:
                if ((key == 5) || (key == 12)) {
                    nextLevel();
                }
                break;

            case STATE_GAME_COMPLETE:
                if ((key == 5) || (key == 12)) {
                    App.gameInProgress = false;
                    App.gameCompleted = true;
                    // Sets App.currentLevel to the last index of levelOrder, 14 with the list as
                    // shown.
                    App.currentLevel = levelOrder.length - 1;
                    App.mode = App.MODE_MENU;
                }
                break;

            default:
                System.out.println("Game: unhandled keypress in state: " + state);
                break;
        }

    }

    /**
     * Steps the menu selection with wrap-around: with 15 entries, forward from 14 gives 0 and back
     * from 0 gives 14. Keys 5 and 6 start the chosen level.
     */
    private void handleMenuKey(int key) {
        if ((key == 3) || (key == 2)) {
            levelIndex++;
            if (levelIndex > (levelOrder.length - 1)) {
                levelIndex = 0;
            }
        } else if ((key == 4) || (key == 1)) {
            levelIndex--;
            if (levelIndex < 0) {
                levelIndex = (levelOrder.length - 1);
            }
        } else if ((key == 5) || (key == 6)) {
            setState(STATE_GOTO_LEVEL);
        }
    }

    /**
     * Input priority is story text, then an open gadget menu, then gameplay keys; each consumer
     * returns, so a key is handled once.
     */
    public void handleGameKey(int key) {
        System.out.println("KEYPRESSEDGame: " + key);

        if (storyText.active) {
            // Pass key to story text
            System.out.println("Passing to storytext");
            storyText.handleKey(key);
            return;
        }

        if (gadgetMenu.open) {
            System.out.println("Passing to gadgetmenu");
            // pass key to gadget menu
            gadgetMenu.handleKey(key);
            return;
        }

        // Not in another state-specific mode - run the game

        if (key == 58) {
            // Keys 58 and 54 are checked before the switch, and each acts and returns.
            System.out.println("Deselect pressed, decompiling.");
            Selection.instance.decompile(true);
            return;
        }

        if (key == 54) {
            System.out.println("Stopping using.");
            Player.instance.stopUsing();
            return;
        }

        // Direction keys 1 to 4 go to the player and key 5 runs fire; the remaining cases act only
        // when App.cheatsEnabled is set.
        switch (key) {
            case 1:
            case 2:
            case 3:
            case 4:
                player.handleKey(key);
                break;

            case 5:
                fire();
                break;

            case 24:
                if (App.cheatsEnabled) {
                    cheatTeleportUp();
                }
                break;


            case 26:
                if (App.cheatsEnabled) {
                    Player.instance.debugCheat();
                }
                break;
            case 28:
                // Toggle invincibility
                if (App.cheatsEnabled) {
                    Level.instance.invincible = !Level.instance.invincible;
                }
                break;
            case 20:
                // Emulate dying
                if (App.cheatsEnabled) {

                    // Runs the death path on the gadget menu and scoreboard, then turns on
                    // invincibility and restores lives to 3, so the test does not end the game.
                    GadgetMenu.instance.onDeath();
                    Scoreboard.instance.loseLife();

                    Level.instance.invincible = true;
                    Scoreboard.instance.lives = 3;
                }
                break;
            case 18:
                if (App.cheatsEnabled) {
                    cheatTeleportStart();
                }
                break;


            default:
                break;
        }
    }

    public void cheatTeleportUp() {
        System.out.println("cheatTeleportWallaceUp");
        // Subtracts three player heights from posY directly, without teleportTo.
        Player.instance.posY -= (Player.instance.height * 3);
    }

    public void cheatTeleportStart() {
        System.out.println("cheatTeleportWallaceStart");
        Player.instance.teleportTo(Level.instance.startX,
                Level.instance.startY);
    }

    /**
     * Nothing is triggered when the player is dead, in an elevator, or the level tremor is above
     * 0. Otherwise, if the player can trigger, the level's trigger is tried before Switches, and
     * the first to return true ends the call. Key 5 goes to the player only if neither does.
     */
    public void fire() {

        // If the player is dead, they shouldn't trigger anything.
        if (Scoreboard.instance.lives < 0) {
            return;
        }

        if (Player.instance.inElevator) {
            // Should not be able to trigger anything in an elevator
            return;
        }

        if (Level.instance.tremor > 0) {
            return;
        }

        if (player.canTrigger()) {
            if (level.trigger.activate(true)) {
                return;
            }

            if (Switches.instance.activate(true)) {
                return;
            }
        }

        if (player.handleKey(5)) {
            return;
        }

        System.out.println("Nothing to trigger with fire.");

    }


    /**
     * Acts only during PLAY_GAME; enterMenu calls it.
     */
    public void releaseGadget(int number) {
        if (state != STATE_PLAY_GAME) {
            return;
        }

        player.releaseGadget();
    }


    /**
     * Shown in STATE_MENU; the number is levelIndex plus one, so index 0 reads as level 1.
     */
    private void paintLevelNumber(Graphics g) {
        Painter.instance.drawMessage(g,
                App.text[231] + " " + (levelIndex + 1));
    }

    /**
     * Runs once per level via introPending. The flag is cleared before the IntroCamera check, so a
     * level with intro cameras never shows the intro text.
     */
    public void playIntro() {
        if (!introPending) {
            return;
        }
        introPending = false;

        if (IntroCamera.count > 0) {
            System.out.println("There are intro cameras on this level, not doing intro message.");
            return;
        }

        System.out.println("Playing intro message.");
        storyText.show(Level.instance.data.introText);
        System.out.println("~Playing intro message");
    }


    /**
     * Priority: standing on an object of type 11, 3 or 9 gives the piston track, then the alarm
     * track, then the track tied to Selection's answer, then the level track. That answer is
     * discarded while story text shows, in the player's special mode, or when the player is dead.
     */
    public void selectMusic() {

        boolean canDecompile = Selection.instance.decompile(false);

        if (storyText.active) {
            canDecompile = false;
        }

        if (Player.instance.specialMode) {
            canDecompile = false;
        }

        if (Scoreboard.instance.lives < 0) {
            // dead
            canDecompile = false;

        }

        if (Player.instance.standingOn != null) {

            if ((Player.instance.standingOn.type == 11) ||
                    (Player.instance.standingOn.type == 3) ||
                    (Player.instance.standingOn.type == 9)) {

                Music.play(App.trackPiston);
                return;
            }
        }

        if (Level.instance.alarm) {
            Music.play(App.trackAlarm);
            return;
        }

        if (canDecompile) {
            Music.play(App.trackDecompile);
            return;
        }

        Music.play(App.trackLevel);
    }

    /**
     * Called each PLAY_GAME frame. The gadget menu updates first and, while open, stops everything
     * after it. Story text updates next and, while active, freezes the player, level and camera.
     */
    public void updateLevel() {
        selectMusic();

        scoreboard.update();

        playIntro();

        gadgetMenu.update();
        if (gadgetMenu.open) {
            return;
        }

        storyText.update();

        // Posted once per level, on the first frame the gadget menu is closed, even if story text
        // is showing.
        if (levelStartPending) {
            levelStartPending = false;
            App.pendingEvent = 9;
        }

        if (storyText.active) {
            // Freeze
            return;
        }

        player.update();
        level.update();

        camera.update();
    }

    /**
     * Fills the screen black, then draws a box, a centred title, wrapped body text with an
     * optional icon above it, and a footer; hasTransparency selects the translucent box and a
     * square size.
     */
    public void paintPanel(Graphics g,
                           Image optionalIcon,
                           String title,
                           String text,
                           String footerText,
                           boolean hasTransparency) {
        Painter.instance.resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, App.screenWidth, App.screenHeight + App.softkeyHeight);
        g.setColor(0xFFFFFF);

        int vunit = App.font.lineHeight;
        int boxWidth = App.screenWidth;
        int boxHeight = App.screenHeight;
        int boxTopY = 0;
        // Screens larger than 132 get a box four fifths of the smaller screen side wide and four
        // fifths of the view height tall, centred vertically in the view; a 240 by 320 screen
        // gives a box 192 wide.
        if (App.screenSize > 132) {
            boxWidth = (Math.min(App.screenWidth, App.screenHeight) * 4) / 5;
            boxHeight = (Level.instance.viewHeight * 4) / 5;
            boxTopY = (Level.instance.viewHeight - boxHeight) / 2;
        }

        // The translucent variant overrides that with a square of three quarters of the smaller
        // side, 180 by 180 on 240 by 320. On screens of 132 or less the box fills the whole
        // screen.
        if (hasTransparency) {
            boxWidth = (Math.min(App.screenWidth, App.screenHeight) * 3) / 4;
            boxHeight = boxWidth;
            boxTopY = (Level.instance.viewHeight - boxHeight) / 2;
            if (App.screenSize <= 132) {
                boxWidth = App.screenWidth;
                boxHeight = App.screenHeight;
                boxTopY = 0;
            }
        }


        int textHeight = 0;
        int lineHeight = 0;

        int left = (App.screenWidth - boxWidth) / 2;

        // The title sits half a line below the box top and the footer half a line above its
        // bottom, both centred on App.centerX.
        int titleRow = boxTopY + vunit / 2;
        int footerRow = boxTopY + boxHeight - (vunit) / 2;

        String[] lines;

        if (hasTransparency) {
            GadgetMenu.instance.drawTranslucentBox(g, left, boxTopY, boxWidth, boxHeight);
        } else {
            GadgetMenu.instance.drawBox(g, left, boxTopY, boxWidth, boxHeight);
        }

        App.font.drawString(g, title,
                App.centerX, (titleRow),
                Graphics.TOP | Graphics.HCENTER);


        // Text is wrapped to nine tenths of the box width and centred vertically on App.centerY,
        // not on the box.
        lines = App.font.wrap(text, (boxWidth * 9) / 10);
        lineHeight = App.font.lineHeight;
        textHeight = lines.length * lineHeight;
        int textTop = App.centerY - textHeight / 2;
        // With an icon, the block height adds the icon and a half-line gap. If that exceeds the
        // box height minus four lines, the icon is dropped: 10 lines of 12 px plus a 60 px icon
        // and a 6 px gap give 186, over 200 minus 48, so 126 is kept and the text is drawn alone.
        if (optionalIcon != null) {
            // Vertical align region requires including icon height
            textHeight += optionalIcon.getHeight() + App.font.lineHeight / 2;

            if (textHeight > (boxHeight - App.font.lineHeight * 4)) {
                // Layout won't fit, prioritise text
                textHeight -= optionalIcon.getHeight();
                optionalIcon = null;
            }

            // Recompute vertical align region
            textTop = App.centerY - (textHeight) / 2;

            // The half-line gap below the icon is still added when the icon was dropped.
            Painter.instance.resetClip(g);
            if (optionalIcon != null) {
                g.drawImage(optionalIcon,
                        App.centerX, textTop,
                        Graphics.TOP | Graphics.HCENTER);
                textTop += optionalIcon.getHeight();
            }
            textTop += App.font.lineHeight / 2;
        }
        App.font.drawLines(g, lines,
                App.centerX,
                textTop,
                App.font.lineHeight,
                Graphics.TOP | Graphics.HCENTER);

        App.font.drawString(g, footerText,
                App.centerX, (footerRow),
                Graphics.BOTTOM | Graphics.HCENTER);
    }


    /**
     * The name and description come from App.text at offsets 102 and 150 plus the mapped level
     * number.
     */
    public void paintLevelName(Graphics g) {
        String footer;
        if (state == STATE_SHOW_LEVEL_NAME) {
            // Blink the prompt
            if (frameCount % App.fps < App.fps / 4) {
                footer = "";
            } else {
                footer = App.text[230];
            }
        } else {
            footer = App.text[35];
        }
        paintPanel(g, null, "\"" + App.text[102 + levelOrder[levelIndex]] + "\"",
                App.text[150 + levelOrder[levelIndex]], footer, false);
    }

    /**
     * The multipliers shown match the bonuses completeLevel adds, so the score in the footer
     * already includes them.
     */
    public void paintStats(Graphics g) {
        // Bonus summary
        String txt = "";

        txt += App.text[241] + ": " + GadgetMenu.instance.pickups + "x" + 100 + "\n";
        txt += App.text[242] + ": " + Scoreboard.instance.bonusItems + "x" + 1000 + "\n";
        txt += App.text[243] + ": " + GadgetMenu.instance.rareFinds + "x" + 500 + "\n";
        txt += App.text[48] + ": " + GadgetMenu.instance.extras + "x" + 250 + "\n";
        String title;
        // In SHOW_ENDCAP the title blinks as the continue prompt, with the same timing as
        // paintLevelName.
        if (state == STATE_SHOW_ENDCAP) {
            if (frameCount % App.fps < App.fps / 4) {
                title = "";
            } else {
                title = App.text[230];
            }
        } else {
            title = App.text[228];
        }
        paintPanel(g, null, title,
                txt,
                App.text[252] + ": " + Scoreboard.instance.score,
                true);
    }

    public void paintMessage(Graphics g) {
        Painter.instance.drawMessage(g,
                App.text[34]);
    }

    public void paintCongrats(Graphics g) {
        if (congratsImage == null) {
            Painter.instance.clear(g, 0);
        } else {
            paintPanel(g, congratsImage, App.text[245], App.text[244], App.text[246], false);
        }
    }

    public void paintPrompt(Graphics g) {
        GadgetMenu.instance.drawCenteredText(g,
                App.text[34],
                App.centerY);
    }

    /**
     * Draw order sets the layering: each call paints over the earlier ones, and the death prompt
     * is drawn last.
     */
    public void paintGame(Graphics g) {

        level.paint(g);

        player.paint(g);

        camera.paint(g);

        gadgetMenu.paint(g);

        scoreboard.paint(g);

        storyText.paint(g);

        if (Scoreboard.instance.lives < 0) {
            // Dead
            paintPrompt(g);
        }
    }

    /**
     * Records stats as not completed, so no best time or unlock. Then it queues GAME_OVER, clears
     * gameInProgress and sets App.mode to the menu.
     */
    public void gameOver() {
        System.out.println("Out of lives! Game over!");

        recordLevelStats(false);
        Music.play(App.trackJingle);
        setState(STATE_GAME_OVER);

        // Forget a game still in progress
        App.gameInProgress = false;
        App.mode = App.MODE_MENU;
    }


    /**
     * Adds the end-of-level bonuses before recording stats, so the best score includes them: 3
     * pickups and 1 bonus item add 300 plus 1000.
     */
    public void completeLevel() {
        System.out.println("game: exitCompleteLevel");

        App.pendingEvent = 1;

        Scoreboard.instance.addScore(GadgetMenu.instance.pickups * 100);
        Scoreboard.instance.addScore(Scoreboard.instance.bonusItems * 1000);
        Scoreboard.instance.addScore(GadgetMenu.instance.rareFinds * 500);
        Scoreboard.instance.addScore(GadgetMenu.instance.extras * 250);

        // Track stats
        recordLevelStats(true);

        // SHOW_RESULT waits for this deadline before moving on.
        stateDeadline = System.currentTimeMillis() + 2000;
        setState(STATE_GOTO_RESULT);
    }

    /**
     * Stats are stored under App.currentLevel, not levelIndex. Bonus items, pickups and score keep
     * the highest value seen, while the totals are overwritten each time.
     */
    public void recordLevelStats(boolean completed) {
        int i = App.currentLevel;
        if (Scoreboard.instance.bonusItems > App.bonusStats[i][0]) {
            App.bonusStats[i][0] = Scoreboard.instance.bonusItems;
        }
        App.bonusStats[i][1] = Scoreboard.instance.bonusTotal;
        if (GadgetMenu.instance.pickups > App.pickupStats[i][0]) {
            App.pickupStats[i][0] = GadgetMenu.instance.pickups;
        }
        App.pickupStats[i][1] = GadgetMenu.instance.pickupsTotal;
        if (Scoreboard.instance.score > App.bestScores[i]) {
            App.bestScores[i] = Scoreboard.instance.score;
        }

        if (completed) {
            // Best time, then unlock the next level
            if (instance.elapsedTime < App.bestTimes[i] || App.bestTimes[i] == 0) {
                App.bestTimes[i] = instance.elapsedTime;
            }
            // Capped at the last level, so a new game after the last one still has a level to load
            if (App.currentLevel < Config.finalLevel) {
                App.currentLevel++;
            }
            // highestLevel only grows, so replaying an earlier level never lowers it.
            if (App.currentLevel > App.highestLevel) {
                App.highestLevel = App.currentLevel;
            }
        }
    }


    /**
     * Host and owner are told before the level is unloaded; SHOW_RESULT takes effect on the next
     * update.
     */
    public void endGame() {
        host.finishGame();
        owner.releaseGame();
        level.unload();

        setState(Game.STATE_SHOW_RESULT);
    }

    /**
     * If levelIndex passes Config.finalLevel, the game ends with the congratulations screen;
     * otherwise the next level loads through GOTO_LEVEL.
     */
    public void nextLevel() {
        System.out.println("Game:nextLevel");
        System.out.println("Current level index: " + levelIndex);
        levelIndex++;
        System.out.println("Level now: " + levelIndex);
        if (levelIndex > Config.finalLevel) {
            System.out.println("Final level reached. Game complete.");
            showCongrats();
        } else {
            setState(STATE_GOTO_LEVEL);
        }
    }

    /**
     * Loads the image on every call and posts event 0 before queuing GAME_COMPLETE.
     */
    public void showCongrats() {
        congratsImage = Painter.loadImage("/congrats.png");

        App.pendingEvent = 0;

        setState(STATE_GAME_COMPLETE);


    }


    ////////////////////////////////
    // Game variables that DONT clear on entering a level
    ////////////////////////////////
    public Player player;
    /**
     * These sub-objects are built once in the constructor and reset per level by loadLevel.
     */
    public Level level;
    public GadgetMenu gadgetMenu;
    public StoryText storyText;
    public Camera camera;

    public Scoreboard scoreboard;

}
