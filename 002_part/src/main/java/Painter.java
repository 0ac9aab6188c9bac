import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers the screens share.
 */
public class Painter {
    public static Painter instance;

    public Painter() {
        instance = this;
    }

    /**
     * The whole screen, softkey area included, so panels can cover it.
     */
    public void resetClip(Graphics g) {
        g.setClip(0, 0, App.screenWidth, App.screenHeight + App.softkeyHeight);
    }

    public void clear(Graphics g, int colour) {
        resetClip(g);
        g.setColor(colour);
        g.fillRect(0, 0, App.screenWidth, App.screenHeight + App.softkeyHeight);
    }

    /**
     * A black screen with the text wrapped and centred on it.
     */
    public void drawMessage(Graphics g, String text) {
        clear(g, 0x000000);
        g.setColor(0xFFFFFF);
        String[] lines = App.font.wrap(text, App.screenWidth * 9 / 10);
        App.font.drawLines(g, lines, App.centerX, App.centerY - lines.length * App.font.lineHeight / 2,
                App.font.lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Null when the image can't be read, so a missing picture is logged rather than fatal here.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("Painter: cannot load " + path + ": " + e);
            return null;
        }
    }
}
