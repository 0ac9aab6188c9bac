import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text face: the device's small system font, with word wrapping.
 */
public class TextFont {
    private Font face;
    public int lineHeight;

    public TextFont(Font face) {
        this.face = face;
        lineHeight = face.getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(face);
        g.drawString(s, x, y, anchor);
    }

    public void drawLines(Graphics g, String[] lines, int x, int y, int lineHeight, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            drawString(g, lines[i], x, y + i * lineHeight, anchor);
        }
    }

    /**
     * Breaks at each "\n" and between words so no line is wider than width; a single word wider
     * than that keeps a line of its own.
     */
    public String[] wrap(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = text.indexOf(' ', word);
                if (space < 0 || space > end) {
                    space = end;
                }
                String next = line.length() == 0 ? text.substring(word, space) : line + " " + text.substring(word, space);
                if (line.length() > 0 && face.stringWidth(next) > width) {
                    lines.addElement(line);
                    line = text.substring(word, space);
                } else {
                    line = next;
                }
                word = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
