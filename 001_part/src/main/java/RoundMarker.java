/*
 * Draws a filled circle at a world point, turned with the camera about the screen point (160,
 * 120). It draws at most once per new key, and can skip drawing while busy. Its colour can be
 * scaled, and its square bounds are fixed when it is built.
 */
import javax.microedition.lcdui.Graphics;

public final class RoundMarker {

    private int x;

    private int y;

    private int radius;

    private int color;

    private int lastKey;

    private int[] bounds;

    private boolean skipIfBusy;

    public RoundMarker(int x, int y, int radius, int color, boolean skipIfBusy) {

        this.x = x;

        this.y = y;

        // This leaves radius unchanged as long as radius × 100 fits in an int.
        this.radius = radius * 100 / 100;

        this.color = color;

        this.skipIfBusy = skipIfBusy;

        // The bounds come from the constructor arguments as x, y, width and height, and later
        // changes never update them.
        this.bounds = new int[]{x - radius, y - radius, radius << 1, radius << 1};
    }

    public final void drawAt(Graphics graphics, int cameraX, int cameraY, int angle, int key, boolean busy) {

        if (busy && this.skipIfBusy) return;

        // This draws at most once per distinct key. lastKey starts at 0, so a first call with
        // key 0 draws nothing.
        if (this.lastKey == key) return;


        this.lastKey = key;


        int dx = this.x - cameraX;

        int dy = this.y - cameraY;

        int sin = TrigTables.sin(angle);
        int cos = TrigTables.cos(angle);

        int sx = (dx * cos - dy * sin >> 12) + 160;

        int sy = (dx * sin + dy * cos >> 12) + 120;



        graphics.setColor(this.color);

        // Arc width and height both equal the diameter, so the rounded rectangle is a full circle.
        graphics.fillRoundRect(sx - this.radius, sy - this.radius, this.radius << 1, this.radius << 1, this.radius << 1, this.radius << 1);
    }



    /**
     * factor is in 256ths and each channel is capped at 255; factor 512 turns 0x804020 into
     * 0xFF8040. Any bits above the 24 colour bits are dropped.
     */
    public final void scaleBrightness(int factor) {
        int red = this.color >> 16 & 0xFF;
        int green = this.color >> 8 & 0xFF;
        int blue = this.color & 0xFF;

        this.color = Math.min(red * factor >> 8, 255) << 16
                | Math.min(green * factor >> 8, 255) << 8
                | Math.min(blue * factor >> 8, 255);
    }

    public final int[] getBounds() {
        return this.bounds;
    }
}
