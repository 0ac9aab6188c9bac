import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A level, read from the resource /level<id>.txt: one item a line, numbers in world pixels.
 * <pre>
 * start x y               the player's feet at the start
 * ground x y w h          a solid rectangle, x y its top left
 * exit x y                the exit door: x its centre, y its floor
 * object type x y w h     a platform to stand on: x its centre, y its bottom
 * switch x y gx gy gw gh  a switch on the floor at x y, and the gate rectangle it opens and closes
 * pickup kind x y         at centre x y: 0 pickup, 1 bonus item, 2 rare find, 3 extra
 * intro text              a line of the intro message
 * </pre>
 */
public class Level {
    public static Level instance;

    public static class Data {
        public String introText = "";
    }

    /**
     * The level's exit: fire with the player at the door completes the level.
     */
    public static class Trigger {
        public boolean activate(boolean doIt) {
            Player player = Player.instance;
            if (Math.abs(player.posX - instance.exitX) > 8 || Math.abs(player.posY - instance.exitY) > 4) {
                return false;
            }
            if (doIt) {
                Game.instance.completeLevel();
            }
            return true;
        }
    }

    private static final int PICKUP_SIZE = 8;
    private static final int[] pickupColours = {0xFFE000, 0x40E040, 0xE040E0, 0x40E0E0};

    public Data data = new Data();
    public Trigger trigger = new Trigger();
    public int startX;
    public int startY;
    public int exitX;
    public int exitY;
    public int scrollX;
    public int scrollY;
    public int viewHeight;
    // The bottom of the lowest ground: the player falling well below it is out of the level
    public int bottom;
    public boolean alarm;
    public int tremor;
    // Kept across levels: the cheat toggles it for the whole game
    public boolean invincible;

    // {x, y, w, h, solid}: the ground (always solid) and the gates (solid while closed)
    public Vector solids = new Vector();
    public Vector objects = new Vector();
    // {kind, x, y, collected}
    public Vector pickups = new Vector();

    public Level() {
        instance = this;
        viewHeight = App.screenHeight;
    }

    public void load(int id) {
        unload();
        data = new Data();
        bottom = 0;

        String[] lines = App.readLines("/level" + id + ".txt");
        for (int i = 0; i < lines.length; i++) {
            readItem(lines[i].trim());
        }
    }

    private void readItem(String line) {
        int space = line.indexOf(' ');
        if (space < 0) {
            return;
        }
        String word = line.substring(0, space);
        String rest = line.substring(space + 1).trim();
        if (word.equals("intro")) {
            data.introText = (data.introText.length() == 0) ? rest : data.introText + "\n" + rest;
            return;
        }

        int[] n = new int[6];
        int count = 0;
        int i = 0;
        while (i < rest.length() && count < n.length) {
            int j = rest.indexOf(' ', i);
            if (j < 0) {
                j = rest.length();
            }
            if (j > i) {
                n[count++] = Integer.parseInt(rest.substring(i, j));
            }
            i = j + 1;
        }

        if (word.equals("start")) {
            startX = n[0];
            startY = n[1];
        } else if (word.equals("ground")) {
            solids.addElement(new int[]{n[0], n[1], n[2], n[3], 1});
            bottom = Math.max(bottom, n[1] + n[3]);
        } else if (word.equals("exit")) {
            exitX = n[0];
            exitY = n[1];
        } else if (word.equals("object")) {
            GameObject object = new GameObject(n[0], n[1], n[2]);
            object.width = n[3];
            object.height = n[4];
            objects.addElement(object);
        } else if (word.equals("switch")) {
            int[] gate = new int[]{n[2], n[3], n[4], n[5], 1};
            solids.addElement(gate);
            Switches.instance.list.addElement(new int[][]{{n[0], n[1]}, gate});
        } else if (word.equals("pickup")) {
            pickups.addElement(new int[]{n[0], n[1], n[2], 0});
        }
    }

    public int countPickups(int kind) {
        int count = 0;
        for (int i = 0; i < pickups.size(); i++) {
            if (((int[]) pickups.elementAt(i))[0] == kind) {
                count++;
            }
        }
        return count;
    }

    public void start() {
        alarm = false;
        tremor = 0;
        // Every gate starts closed
        Vector switches = Switches.instance.list;
        for (int i = 0; i < switches.size(); i++) {
            ((int[][]) switches.elementAt(i))[1][4] = 1;
        }
        for (int i = 0; i < objects.size(); i++) {
            GameObject object = (GameObject) objects.elementAt(i);
            object.onStart();
            object.resetAnimation();
        }
    }

    /**
     * Collects the pickups the player touches. The score for them is added when the level is
     * completed.
     */
    public void update() {
        for (int i = 0; i < pickups.size(); i++) {
            int[] p = (int[]) pickups.elementAt(i);
            if (p[3] == 0 && Selection.instance.intersects(p[1], p[2] + PICKUP_SIZE / 2, PICKUP_SIZE, PICKUP_SIZE)) {
                p[3] = 1;
                if (p[0] == 0) {
                    GadgetMenu.instance.pickups++;
                } else if (p[0] == 1) {
                    Scoreboard.instance.bonusItems++;
                } else if (p[0] == 2) {
                    GadgetMenu.instance.rareFinds++;
                } else {
                    GadgetMenu.instance.extras++;
                }
            }
        }
    }

    /**
     * The alarm pauses the level timer and plays its own music until # is pressed again.
     */
    public void onHashKey() {
        alarm = !alarm;
    }

    /**
     * A solid rectangle meets the box x, y (top left), w, h.
     */
    public boolean solidAt(int x, int y, int w, int h) {
        for (int i = 0; i < solids.size(); i++) {
            int[] r = (int[]) solids.elementAt(i);
            if (r[4] != 0 && x < r[0] + r[2] && r[0] < x + w && y < r[1] + r[3] && r[1] < y + h) {
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics g) {
        g.setColor(alarm ? 0xC06060 : 0x80C0F0);
        g.fillRect(0, 0, App.screenWidth, viewHeight);

        for (int i = 0; i < solids.size(); i++) {
            int[] r = (int[]) solids.elementAt(i);
            g.setColor(0x705030);
            if (r[4] != 0) {
                g.fillRect(r[0] - scrollX, r[1] - scrollY, r[2], r[3]);
            } else {
                // An open gate shows as its outline
                g.drawRect(r[0] - scrollX, r[1] - scrollY, r[2] - 1, r[3] - 1);
            }
        }

        g.setColor(0x303030);
        g.fillRect(exitX - 8 - scrollX, exitY - 28 - scrollY, 16, 28);

        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).paint(g);
        }

        for (int i = 0; i < pickups.size(); i++) {
            int[] p = (int[]) pickups.elementAt(i);
            if (p[3] == 0) {
                g.setColor(pickupColours[p[0]]);
                g.fillRect(p[1] - PICKUP_SIZE / 2 - scrollX, p[2] - PICKUP_SIZE / 2 - scrollY, PICKUP_SIZE, PICKUP_SIZE);
            }
        }

        Vector switches = Switches.instance.list;
        for (int i = 0; i < switches.size(); i++) {
            int[][] s = (int[][]) switches.elementAt(i);
            g.setColor(s[1][4] != 0 ? 0xE02020 : 0x20E020);
            g.fillRect(s[0][0] - 4 - scrollX, s[0][1] - 8 - scrollY, 8, 8);
        }
    }

    public void unload() {
        for (int i = 0; i < objects.size(); i++) {
            ((GameObject) objects.elementAt(i)).releaseImages();
        }
        objects.removeAllElements();
        solids.removeAllElements();
        pickups.removeAllElements();
        Switches.instance.list.removeAllElements();
        // The placed gadget was one of the objects
        Selection.instance.gadget = null;
    }
}
