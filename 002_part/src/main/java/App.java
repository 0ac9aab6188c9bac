import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: a full-screen canvas whose frame loop runs the menu, the Game or the 001 screen,
 * and the values they share.
 */
public class App extends MIDlet implements GameOwner, GameHost, Runnable {
    public static App instance;

    public static String[] text;
    public static TextFont font;
    public static int fps = 20;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * The canvas is full screen, so no softkey bar takes room from the play area.
     */
    public static int softkeyHeight = 0;
    public static int screenSize;
    public static int centerX;
    public static int centerY;

    public static final int trackQuiet = -1;
    public static final int trackMenu = 0;
    public static final int trackJingle = 1;
    public static final int trackLevel = 2;
    public static final int trackPiston = 3;
    public static final int trackAlarm = 4;
    public static final int trackDecompile = 5;

    public static int pendingEvent;
    public static boolean gameInProgress;
    public static boolean gameCompleted;
    public static boolean cheatsEnabled;
    public static int currentLevel;
    public static int highestLevel;

    // One row per level: best count, then the level's total
    public static int[][] bonusStats = new int[15][2];
    public static int[][] pickupStats = new int[15][2];
    public static int[] bestScores = new int[15];
    public static long[] bestTimes = new long[15];

    /**
     * 1 the menu, 2 the Game, 3 the 001 screen. Screens go back to the menu by setting 1; the
     * next frame sees it.
     */
    public static int mode;
    public static final int MODE_MENU = 1;
    public static final int MODE_GAME = 2;
    public static final int MODE_RACER = 3;

    public static Game game;
    public GameScreen racerScreen;

    /**
     * MIDP key code, then the game key code it becomes. The arrows and fire come from
     * getGameAction instead, so the digits are free for the other codes.
     */
    public static final int[] keyTable = {
            Canvas.KEY_NUM5, 5,
            Canvas.KEY_NUM0, 6,
            -7, 10,                 // right soft key: back to the menu
            -6, 12,                 // left soft key: select
            Canvas.KEY_NUM1, 18,
            Canvas.KEY_NUM2, 20,
            Canvas.KEY_NUM3, 24,
            Canvas.KEY_NUM4, 26,
            Canvas.KEY_NUM6, 28,
            Canvas.KEY_NUM7, 54,
            Canvas.KEY_NUM9, 58,
            Canvas.KEY_POUND, 62};

    // Menu entries, as indices into text
    private static final int ITEM_CONTINUE = 0;
    private static final int ITEM_NEW_GAME = 1;
    private static final int ITEM_CHOOSE_LEVEL = 2;
    private static final int ITEM_RACER = 3;

    private Canvas canvas;
    private Thread loop;
    private boolean running;
    private int shownMode;
    private int menuIndex;

    public App() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new Canvas() {
                protected void paint(Graphics g) {
                    synchronized (App.this) {
                        App.this.paint(g);
                    }
                }

                protected void keyPressed(int keyCode) {
                    int key = toGameKey(this, keyCode);
                    if (key != 0) {
                        synchronized (App.this) {
                            press(key);
                        }
                    }
                }
            };
            canvas.setFullScreenMode(true);

            Config.width = screenWidth = canvas.getWidth();
            Config.height = screenHeight = canvas.getHeight();
            screenSize = Math.min(screenWidth, screenHeight);
            centerX = screenWidth / 2;
            centerY = screenHeight / 2;

            text = readLines("/text.txt");
            font = new TextFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            cheatsEnabled = "true".equals(getAppProperty("Cheats"));

            game = new Game(this, this);
            racerScreen = new GameScreen();
            mode = MODE_MENU;
            // Shown last: its first paint needs everything above
            Display.getDisplay(this).setCurrent(canvas);
        }
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Stops the frame loop; startApp starts it again where it was.
     */
    protected void pauseApp() {
        running = false;
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join();
            } catch (InterruptedException e) {
                // The loop ends on its own at the next frame
            }
        }
    }

    protected void destroyApp(boolean unconditional) {
        pauseApp();
        Music.play(trackQuiet);
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                step();
            }
            canvas.repaint();
            canvas.serviceRepaints();
            long wait = 1000 / fps - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * One frame: the screen that App.mode names is updated; coming back to the menu resets it.
     */
    public void step() {
        if (mode != shownMode) {
            if (mode == MODE_MENU) {
                if (shownMode == MODE_GAME) {
                    game.enterMenu();
                }
                menuIndex = 0;
                Music.play(trackMenu);
            }
            shownMode = mode;
        }
        if (screen() != null) {
            screen().update();
        }
    }

    /**
     * The screen App.mode names, or null for App's own menu.
     */
    private ScreenModule screen() {
        if (mode == MODE_GAME) {
            return game;
        }
        return mode == MODE_RACER ? racerScreen : null;
    }

    public void paint(Graphics g) {
        if (screen() != null) {
            screen().paint(g);
        } else {
            paintMenu(g);
        }
    }

    /**
     * Hands one game key code to the menu or to the screen showing.
     */
    public void press(int key) {
        if (screen() != null) {
            screen().handleKey(key);
        } else {
            menuKey(key);
        }
    }

    /**
     * 0 for a key the game does not use.
     */
    private static int toGameKey(Canvas canvas, int keyCode) {
        for (int i = 0; i < keyTable.length; i += 2) {
            if (keyTable[i] == keyCode) {
                return keyTable[i + 1];
            }
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.RIGHT:
                return 3;
            case Canvas.LEFT:
                return 4;
            case Canvas.FIRE:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Continue is listed only while a game is in progress.
     */
    private int[] menuItems() {
        if (gameInProgress) {
            return new int[]{ITEM_CONTINUE, ITEM_NEW_GAME, ITEM_CHOOSE_LEVEL, ITEM_RACER};
        }
        return new int[]{ITEM_NEW_GAME, ITEM_CHOOSE_LEVEL, ITEM_RACER};
    }

    private void menuKey(int key) {
        int[] items = menuItems();
        if (key == 1) {
            menuIndex = (menuIndex + items.length - 1) % items.length;
        } else if (key == 2) {
            menuIndex = (menuIndex + 1) % items.length;
        } else if (key == 5 || key == 12) {
            choose(items[menuIndex % items.length]);
        }
    }

    private void choose(int item) {
        if (item == ITEM_RACER) {
            mode = MODE_RACER;
            racerScreen.init();
            return;
        }
        mode = MODE_GAME;
        if (item == ITEM_CHOOSE_LEVEL) {
            gameInProgress = false;
            game.levelIndex = currentLevel;
            game.setState(Game.STATE_MENU);
            return;
        }
        if (item == ITEM_NEW_GAME) {
            gameInProgress = false;
        }
        // With a game in progress this resumes it
        game.init();
    }

    private void paintMenu(Graphics g) {
        Painter.instance.clear(g, 0x000000);
        int[] items = menuItems();
        int top = centerY - items.length * font.lineHeight / 2;
        for (int i = 0; i < items.length; i++) {
            g.setColor(i == menuIndex % items.length ? 0xFFFF00 : 0xFFFFFF);
            font.drawString(g, text[items[i]], centerX, top + i * font.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Called when a level's results begin: its music has ended with it.
     */
    public void finishGame() {
        Music.play(trackQuiet);
    }

    /**
     * Called as the finished level is unloaded, so its memory can be reclaimed.
     */
    public void releaseGame() {
        System.gc();
    }

    /**
     * The lines of a UTF-8 text resource, or none when it is missing.
     */
    public static String[] readLines(String path) {
        Vector lines = new Vector();
        InputStream in = App.class.getResourceAsStream(path);
        if (in != null) {
            try {
                Reader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
                if (line.length() > 0) {
                    lines.addElement(line.toString());
                }
                reader.close();
            } catch (IOException e) {
                System.out.println("App: cannot read " + path + ": " + e);
            }
        } else {
            System.out.println("App: missing " + path);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
