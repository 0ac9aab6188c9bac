import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The 001 screen: one racer driven by the keys through a small world - walls, a lift, a launcher,
 * pickups, markers and a vehicle - between two background sequences. World units are pixels (the
 * racer's own in fixed point); the camera point is drawn at screen 160,120.
 */
public final class GameScreen implements ScreenModule {
	// The camera is level; the draw code still rotates by this.
	public static int cameraAngle = 0;
	// 0 racer body, 1 racer wheel, 2/3 the lift's, 4/5 the launcher's
	public static TileSheet[] sprites;
	// the vehicle's prerendered frames, for screens under 240 wide
	public static TileSheet[] frames;

	public int cameraX;
	public int cameraY;
	// one tile's move, written by moveTile
	public int scrollX;
	public int scrollY;
	// pickups taken
	public int pickups;

	private static final int START_X = 20;
	private static final int START_Y = -20;
	// the racer is lost below this
	private static final int BOTTOM = 200;
	private static final int SPIN_STEP = 20;
	private static final int SPIN_MAX = 80;

	private Racer racer;
	private BarrierWall[] walls;
	private Jumper lift;
	private VehicleController launcher;
	private ProximityImage[] items;
	// the items, then the waiting vehicle
	private Renderable[] scenery;
	private RoundMarker[] markers;
	private boolean[] lit;
	private Vehicle vehicle;
	private ProximityImage flash;
	private int flashTime;

	private BackgroundRenderer background;
	private boolean sequence;
	private boolean closing;
	private boolean skipped;
	private int tick;
	// the world has one lap; platforms only carry a racer that boarded on the current one
	private int lap = 0;

	// tile id -> sheet id and frame, set by mapTile; per sheet 3072/3073, vx, vy of each frame
	private int[] tileSheet = new int[88];
	private int[] tileFrame = new int[88];
	private int[][] motion = new int[2][];

	public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Builds the world afresh and starts the opening sequence.
	 */
	public void init() {
		sprites = ResourceLoader.loadSheets(4096);
		frames = ResourceLoader.loadSheets(4097);
		Image pickup = ResourceLoader.loadImage(4098);

		racer = new Racer(START_X, START_Y, BOTTOM);
		Vector racers = new Vector();
		racers.addElement(racer);
		BarrierWall.setBarriers(racers);
		Jumper.setRiders(racers);
		Jumper.setView(this);
		VehicleController.setPlayers(racers);
		VehicleController.setWorld(this);
		ProximityImage.setRacers(racers);

		// The ground; a ledge just under the raised lift's rider, leading to the launcher; a ledge
		// above the launcher's release point, leading to the vehicle; the vehicle's stand, lower
		// so the racer meets the vehicle's circle from the ledge.
		walls = new BarrierWall[]{
				new BarrierWall(-100, 0, 300, 40, 0x5A4632),
				new BarrierWall(180, -108, 700, -102, 0x7A6652),
				new BarrierWall(600, -358, 900, -352, 0x7A6652),
				new BarrierWall(895, -334, 960, -300, 0x5A4632)};
		// Lift and launcher stand more than a screen apart, as each holds a racer in state 6 as
		// its own rider once the camera is within a screen width of it.
		lift = new Jumper(220, 0, -100);
		launcher = new VehicleController(640, -108);
		items = new ProximityImage[]{
				new ProximityImage(90, 0, this, pickup),
				new ProximityImage(420, -108, this, pickup),
				new ProximityImage(760, -358, this, pickup)};
		markers = new RoundMarker[]{
				new RoundMarker(140, 0, 8, 0x803030, false),
				new RoundMarker(520, -108, 8, 0x308030, true),
				new RoundMarker(830, -358, 8, 0x303080, false)};
		lit = new boolean[markers.length];
		vehicle = new Vehicle(905, -337);
		scenery = new Renderable[]{items[0], items[1], items[2], vehicle};
		flashTime = 0;
		pickups = 0;
		tick = 0;
		cameraX = START_X;
		cameraY = START_Y;

		background = new BackgroundRenderer(this);
		startSequence(0);
	}

	// mode 0 opens the screen, mode 1 closes it
	private void startSequence(int mode) {
		background.init(mode);
		closing = mode == 1;
		skipped = false;
		sequence = true;
	}

	public void update() {
		int dt = 1000 / App.fps;
		if (sequence) {
			background.update(dt);
			if (background.isFinished()) {
				sequence = false;
				if (closing)
					leave();
			}
			return;
		}
		// Once the vehicle is off, with the racer aboard, only its flight goes on.
		if (vehicle.getPhase() == 0) {
			racer.update();
			lift.update(dt, lap);
			launcher.step(dt, lap);
			for (int i = 0; i < walls.length; i++)
				walls[i].collide();
			for (int i = 0; i < items.length; i++) {
				items[i].onTick(tick);
				// Items on the racer's plane (depth 0) with no hit box of their own are taken by
				// nearness.
				if (items[i].getDepth() == 0 && items[i].getHitBox() == null)
					items[i].checkProximity(tick);
			}
			int x = racer.posX >> 12;
			int y = racer.posY >> 12;
			for (int i = 0; i < markers.length; i++) {
				int[] b = markers[i].getBounds();
				if (!lit[i] && x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]) {
					lit[i] = true;
					markers[i].scaleBrightness(384);
				}
			}
			int[] c = vehicle.getPositionInfo();
			if ((x - c[0]) * (x - c[0]) + (y - c[1]) * (y - c[1]) < c[2] * c[2])
				vehicle.setPhase(1);
			if (racer.getState() == 9) {
				racer.setState(0);
				racer.velY = 0;
				racer.spin = 0;
				racer.braking = false;
				racer.refresh(START_X << 12, START_Y << 12);
			}
			cameraX = racer.posX >> 12;
			cameraY = racer.posY >> 12;
		}
		vehicle.advance(dt);
		if (vehicle.getPhase() == 2)
			startSequence(1);
		if (flashTime > 0)
			flashTime--;
	}

	public void paint(Graphics g) {
		g.setColor(0x9FC7E8);
		g.fillRect(0, 0, Config.width, Config.height);
		if (sequence) {
			background.draw(g);
			return;
		}
		tick++;
		for (int i = 0; i < walls.length; i++)
			walls[i].draw(g, cameraX, cameraY);
		lift.draw(g, cameraX, cameraY, tick);
		launcher.render(g, cameraX, cameraY);
		for (int i = 0; i < scenery.length; i++)
			scenery[i].draw(g, cameraX, cameraY, cameraAngle);
		vehicle.drawLaunched(g, cameraX, cameraY, cameraAngle);
		// The marker flagged skipIfBusy hides while the racer rides a platform.
		for (int i = 0; i < markers.length; i++)
			markers[i].drawAt(g, cameraX, cameraY, cameraAngle, tick, racer.settled);
		if (racer.visible && vehicle.getPhase() == 0) {
			int r = racer.wheelRadius >> 12;
			int x = (racer.posX >> 12) - cameraX + 160;
			int y = (racer.posY >> 12) - cameraY + 120;
			g.setColor(0xFFFFFF);
			for (int i = 0; i < racer.pending.size(); i++) {
				int[] p = (int[]) racer.pending.elementAt(i);
				g.fillRect(p[0] - cameraX + 159, p[1] - cameraY + 119, 2, 2);
			}
			sprites[1].draw(g, x - r, y - r, 0);
			// the body, 10 high, sits on the wheel
			sprites[0].draw(g, x - r, y - r - 10, 0);
		}
		for (int i = 0; i < items.length; i++)
			items[i].drawOverlay(g, cameraX, cameraY, cameraAngle);
		// The item just taken circles its new place for a moment.
		if (flashTime > 0)
			flash.drawAtAngle(g, cameraX, cameraY, cameraAngle, flashTime << 4, flashTime << 1);
		g.setColor(0x000000);
		App.font.drawString(g, String.valueOf(pickups), 2, 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Any key skips a background sequence; in play, down brakes and right/left spin the wheel.
	 */
	public void handleKey(int key) {
		if (sequence) {
			skipped = true;
		} else if (key == 2) {
			racer.braking = true;
		} else if (key == 3 || key == 4) {
			racer.braking = false;
			racer.spin = Math.max(-SPIN_MAX, Math.min(SPIN_MAX, racer.spin + (key == 3 ? SPIN_STEP : -SPIN_STEP)));
		} else if (key == 10) {
			leave();
		}
	}

	// back to the menu, dropping what the screen loaded; init builds it all again
	private void leave() {
		vehicle.release();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		background.release();
		TrigTables.releaseTiles(sprites);
		TrigTables.releaseTiles(frames);
		App.mode = App.MODE_MENU;
	}

	/**
	 * Event 29 is the background sequence: it ends early once the player has skipped it.
	 */
	public boolean hasFinished(byte event) {
		return event == 29 && skipped;
	}

	public void onProximity(Racer racer, ProximityImage image) {
		pickups++;
		flash = image;
		flashTime = 10;
	}

	/**
	 * Reads the motion of sheet id's frames (3072 or 3073): "/id.txt" holds a line "vx vy" per
	 * frame, in pixels per second.
	 */
	public void loadSheet(int id) {
		String[] lines = App.readLines("/" + id + ".txt");
		int[] m = new int[lines.length * 2];
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			m[2 * i] = Integer.parseInt(lines[i].substring(0, space));
			m[2 * i + 1] = Integer.parseInt(lines[i].substring(space + 1).trim());
		}
		motion[id - 3072] = m;
	}

	public void mapTile(int tile, int sheet, int frame) {
		tileSheet[tile] = sheet;
		tileFrame[tile] = frame;
	}

	/**
	 * The tile's move over dt milliseconds, into scrollX, scrollY.
	 */
	public void moveTile(int tile, int dt) {
		int[] m = motion[tileSheet[tile] - 3072];
		int f = tileFrame[tile] * 2;
		scrollX = m[f] * dt / 1000;
		scrollY = m[f + 1] * dt / 1000;
	}

	/**
	 * sheets holds one TileSheet per sheet id, from 3072; flags is always 0 (no flip).
	 */
	public void drawTile(Graphics g, TileSheet[] sheets, int tile, int x, int y, int flags) {
		sheets[tileSheet[tile] - 3072].draw(g, x, y, tileFrame[tile]);
	}
}
