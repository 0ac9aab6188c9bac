/*
 * Places an image at a world point, draws it turned with the camera about the screen point (160,
 * 120), and reacts when any racer in a list shared by all instances comes near it. checkProximity
 * compares each racer's fixed-point position with the point and, on a hit, calls the world's
 * onProximity and moves the point to a small random spot. getHitBox returns null, getDepth returns
 * 0, and the tick and overlay hooks do nothing.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProximityImage implements Renderable {
    /**
     * This list is shared by every instance; setRacers replaces the reference.
     */
    private static Vector racers = new Vector();

    private GameScreen world;

    private int phase = 0;

    private int offsetX;
    private int offsetY;

    private Image image;

    public ProximityImage(int offsetX, int offsetY, GameScreen world, Image image) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.world = world;
        // A phase from 0 to 255 taken from the clock makes instances start their wobble at
        // different angles.
        this.phase = Math.abs((int) System.currentTimeMillis()) % 256;
        this.image = image;
    }

    public final void dispose() {
        this.image = null;
    }

    public static void setRacers(Vector list) {
        racers = list;
    }

    public final int[] getHitBox() {
        return null;
    }

    public final int getDepth() {
        return 0;
    }

    public final void drawAtAngle(Graphics graphics, int cameraX, int cameraY, int angle, int extraPhase, int radius) {

        int dx = this.offsetX - cameraX;
        int dy = this.offsetY - cameraY;

        int sin = TrigTables.sin(angle);
        int cos = TrigTables.cos(angle);

        // This is a 12-bit fixed-point rotation, with 4096 standing for 1, of the offset from the
        // camera, centred on (160, 120).
        int x = (dx * cos - dy * sin >> 12) + 160;
        int y = (dx * sin + dy * cos >> 12) + 120;

        if (radius != 0) {

            sin = TrigTables.sin(extraPhase + this.phase);

            cos = TrigTables.cos(extraPhase + this.phase);

            // The image is centred. With radius r the offset is about 0.7 r in a direction
            // set by the phase; r 20 with cos 4096 and sin 0 gives (10, 10).
            graphics.drawImage(this.image,
                    x + (radius * cos - radius * sin >> 12 >> 1),
                    y + (radius * sin + radius * cos >> 12 >> 1), Graphics.HCENTER | Graphics.VCENTER);

        } else {
            graphics.drawImage(this.image, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void onTick(int tick) {}

    public final void checkProximity(int tick) {
        if (racers.size() == 0) {
            return;
        }

        int idx;

        for (idx = 0; idx < racers.size(); ++idx) {

            Racer racer;

            // Racer positions and wheel radius carry 12 fractional bits. For example, posX 100<<12
            // with offsetX 95 gives dx 5, and wheelRadius 10<<12 gives r 16; 25 is less than 256,
            // so it is a hit.
            int dx = ((racer = (Racer) racers.elementAt(idx)).posX >> 12) - this.offsetX;

            int dy = (racer.posY >> 12) - this.offsetY;

            int r = (racer.wheelRadius >> 12) + 6;

            if (dx * dx + dy * dy < r * r) {
                this.world.onProximity(racer, this);

                Random random = new Random();
                random.setSeed(System.currentTimeMillis());

                // The remainder keeps the sign of nextInt, so each new coordinate falls in -4..4.
                // The point moves at once, so later racers in this loop are tested against the new
                // spot.
                this.offsetX = random.nextInt() % 5;

                this.offsetY = random.nextInt() % 5;
            }
        }
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY, int angle) {
        this.drawAtAngle(graphics, cameraX, cameraY, angle, 0, 0);
    }

    public final void drawOverlay(Graphics graphics, int cameraX, int cameraY, int angle) {}
}
