import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image holding equal frames side by side, each as tall as the image.
 */
public final class TileSheet {
	private Image image;
	private int frameWidth;

	public TileSheet(Image image, int frameWidth) {
		this.image = image;
		this.frameWidth = frameWidth;
	}

	// x, y is the frame's top left corner
	public final void draw(Graphics g, int x, int y, int frame) {
		g.drawRegion(image, frame * frameWidth, 0, frameWidth, image.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
