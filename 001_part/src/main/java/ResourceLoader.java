import javax.microedition.lcdui.Image;

/**
 * Resources by numeric id: the image "/id.png", or the sheets listed in "/id.txt".
 */
public final class ResourceLoader {

	public static Image loadImage(int id) {
		return Painter.loadImage("/" + id + ".png");
	}

	/**
	 * Each line of the list is "imagefile frameWidth", one sheet per line, so one image may serve
	 * several sheets.
	 */
	public static TileSheet[] loadSheets(int id) {
		String[] lines = App.readLines("/" + id + ".txt");
		TileSheet[] sheets = new TileSheet[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			sheets[i] = new TileSheet(Painter.loadImage("/" + lines[i].substring(0, space)),
					Integer.parseInt(lines[i].substring(space + 1).trim()));
		}
		return sheets;
	}
}
