/*
 * Queues messages and shows them one at a time: show appends to a queue shared by every instance,
 * update moves the oldest into text only while none is showing, paint wraps it in a box near the
 * bottom of the view, and any key hides it so the next update takes the following one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Messages shown one at a time in a box over the play; a key closes the one showing.
 */
public class StoryText {
    public static StoryText instance;

    private static Vector queue = new Vector();

    public boolean active;
    private String text;

    public StoryText() {
        instance = this;
    }

    public void show(String text) {
        queue.addElement(text);
    }

    public static void clearQueue() {
        queue.removeAllElements();
    }

    /**
     * Leaves queued messages waiting; only clearQueue drops them.
     */
    public void reset() {
        active = false;
    }

    public void update() {
        if (!active && queue.size() > 0) {
            text = (String) queue.elementAt(0);
            queue.removeElementAt(0);
            active = true;
        }
    }

    public void handleKey(int key) {
        active = false;
    }

    public void paint(Graphics g) {
        if (!active) {
            return;
        }
        int lineHeight = App.font.lineHeight;
        int width = App.screenWidth - 8;
        String[] lines = App.font.wrap(text, width - 8);
        // One spare line gives half a line of margin above and below, so two lines make a box
        // three lines high.
        int height = (lines.length + 1) * lineHeight;
        int top = Level.instance.viewHeight - height - 4;
        GadgetMenu.instance.drawBox(g, 4, top, width, height);
        g.setColor(0xFFFFFF);
        App.font.drawLines(g, lines, App.centerX, top + lineHeight / 2, lineHeight, Graphics.TOP | Graphics.HCENTER);
    }
}
