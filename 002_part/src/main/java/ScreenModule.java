import javax.microedition.lcdui.Graphics;

/**
 * A screen that App runs in its frame loop: init when App switches to it, then update and paint
 * once a frame, and every key press as a game key code.
 */
public interface ScreenModule {
    void init();

    void update();

    void paint(Graphics g);

    void handleKey(int key);
}
