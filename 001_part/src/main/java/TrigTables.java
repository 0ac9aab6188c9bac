/**
 * Sine and cosine for 256 steps a turn, scaled so 4096 is 1.0. Any int angle works, negative too,
 * since only its low 8 bits pick the entry.
 */
public final class TrigTables {
	private static final int[] SINE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			SINE[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 4096 + 0.5);
		}
	}

	public static int sinRaw(int angle) {
		return SINE[angle & 255];
	}

	// a quarter turn later
	public static int cosRaw(int angle) {
		return SINE[(angle + 64) & 255];
	}

	public static int sin(int angle) {
		return sinRaw(angle);
	}

	public static int cos(int angle) {
		return cosRaw(angle);
	}

	/**
	 * Drops the sheets, and with them their images, so their memory can be reclaimed.
	 */
	public static void releaseTiles(TileSheet[] tiles) {
		if (tiles == null)
			return;
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = null;
		}
	}
}
