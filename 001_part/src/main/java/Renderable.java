import javax.microedition.lcdui.Graphics;

/**
 * Scenery that GameScreen draws in one pass: the camera point cx, cy lands on screen 160,120 and
 * angle is the camera's rotation in 256 steps a turn.
 */
public interface Renderable {
	void draw(Graphics g, int cx, int cy, int angle);
}
