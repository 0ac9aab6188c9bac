import javax.microedition.lcdui.Graphics;

/**
 * Keeps the player in the middle of the view by moving Level.scrollX and scrollY.
 */
public class Camera {
    public void reset() {
        Level.instance.scrollX = 0;
        Level.instance.scrollY = 0;
    }

    public void snapToPlayer() {
        Level.instance.scrollX = targetX();
        Level.instance.scrollY = targetY();
    }

    /**
     * Eases a quarter of the way each frame, so a jump or a respawn does not jerk the view.
     */
    public void update() {
        Level level = Level.instance;
        level.scrollX += (targetX() - level.scrollX) / 4;
        level.scrollY += (targetY() - level.scrollY) / 4;
    }

    private int targetX() {
        return Player.instance.posX - App.screenWidth / 2;
    }

    private int targetY() {
        return Player.instance.posY - Player.instance.height / 2 - Level.instance.viewHeight / 2;
    }

    /**
     * Masks whatever the level drew below the view (the softkey area, when there is one).
     */
    public void paint(Graphics g) {
        int below = App.screenHeight + App.softkeyHeight - Level.instance.viewHeight;
        if (below > 0) {
            g.setColor(0x000000);
            g.fillRect(0, Level.instance.viewHeight, App.screenWidth, below);
        }
    }
}
