import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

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
		String[] words = readWords("/" + id + ".txt");
		TileSheet[] sheets = new TileSheet[words.length / 2];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = new TileSheet(Painter.loadImage("/" + words[2 * i]), Integer.parseInt(words[2 * i + 1]));
		}
		return sheets;
	}

	// the list's words, split at blanks and line ends
	private static String[] readWords(String path) {
		Vector words = new Vector();
		try {
			InputStream in = ResourceLoader.class.getResourceAsStream(path);
			StringBuffer word = new StringBuffer();
			int c = 0;
			while (c != -1) {
				c = in.read();
				if (c > ' ') {
					word.append((char) c);
				} else if (word.length() > 0) {
					words.addElement(word.toString());
					word.setLength(0);
				}
			}
			in.close();
		} catch (IOException e) {
			System.out.println("ResourceLoader: cannot read " + path + ": " + e);
		}
		String[] result = new String[words.size()];
		words.copyInto(result);
		return result;
	}
}
