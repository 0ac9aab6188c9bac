import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu of gadgets the player can build, opened by the player's own action, and the level's
 * collected counts. The spring is the only gadget so far.
 */
public class GadgetMenu {
    public static GadgetMenu instance;

    // Not 3, 9 or 11, which play the piston music when stood on
    private static final int SPRING_TYPE = 1;
    // The text line of each gadget's name, in menu order
    private static final int[] names = {261};

    public boolean open;
    public int pickups;
    public int pickupsTotal;
    public int rareFinds;
    public int extras;
    private int cursor;
    private Image springIcon;

    public GadgetMenu() {
        instance = this;
    }

    public void loadResources() {
        springIcon = Painter.loadImage("/gadget_spring_0.png");
    }

    /**
     * Called once the level is loaded, so the level's pickups can be counted.
     */
    public void reset() {
        open = false;
        cursor = 0;
        pickups = 0;
        rareFinds = 0;
        extras = 0;
        pickupsTotal = Level.instance.countPickups(0);
    }

    public void update() {
        if (Scoreboard.instance.lives < 0) {
            open = false;
        }
    }

    public void onDeath() {
        open = false;
    }

    /**
     * 1 and 2 move the cursor, 5 or 12 builds the chosen gadget at the player, any other key
     * closes the menu.
     */
    public void handleKey(int key) {
        if (key == 1) {
            cursor = (cursor + names.length - 1) % names.length;
            return;
        }
        if (key == 2) {
            cursor = (cursor + 1) % names.length;
            return;
        }
        if (key == 5 || key == 12) {
            // The spring is the only entry
            Player player = Player.instance;
            Selection.instance.place(new SpringGadget(SPRING_TYPE, player.posX, player.posY));
        }
        open = false;
    }

    public void paint(Graphics g) {
        if (!open) {
            return;
        }
        int lineHeight = App.font.lineHeight;
        int rowHeight = Math.max(lineHeight, springIcon == null ? 0 : springIcon.getHeight()) + 4;
        int width = App.screenWidth * 3 / 4;
        int height = lineHeight * 2 + rowHeight * names.length;
        int left = (App.screenWidth - width) / 2;
        int top = (Level.instance.viewHeight - height) / 2;
        drawBox(g, left, top, width, height);
        g.setColor(0xFFFFFF);
        App.font.drawString(g, App.text[260], App.centerX, top + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < names.length; i++) {
            int row = top + lineHeight * 3 / 2 + i * rowHeight;
            if (i == cursor) {
                g.setColor(0x606000);
                g.fillRect(left + 2, row, width - 4, rowHeight);
            }
            if (springIcon != null) {
                g.drawImage(springIcon, left + 4, row + 2, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0xFFFFFF);
            App.font.drawString(g, App.text[names[i]], App.centerX, row + (rowHeight - lineHeight) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x202050);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Half transparent black, drawn a row at a time from one row of pixels, so the play shows
     * through.
     */
    public void drawTranslucentBox(Graphics g, int x, int y, int w, int h) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = 0x80000000;
        }
        for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * One line of text on a band across the screen, centred on y.
     */
    public void drawCenteredText(Graphics g, String text, int y) {
        int lineHeight = App.font.lineHeight;
        drawBox(g, 0, y - lineHeight, App.screenWidth, lineHeight * 2);
        g.setColor(0xFFFFFF);
        App.font.drawString(g, text, App.centerX, y - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
