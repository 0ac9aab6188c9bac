import java.util.Vector;

/**
 * The racer of the 001 screen: one wheel whose centre is posX, posY, in pixels with 12 fraction
 * bits. Walls and platforms act on its fields directly; update moves it by its own physics.
 */
public final class Racer {
	// per update, in fixed point: the pull down, and the share of velY lost to drag (1/16), which
	// lets the walls' springy push settle a landing instead of bouncing it back up
	private static final int GRAVITY = 700;
	private static final int DRAG = 4;
	// trail points kept while airborne
	private static final int TRAIL = 8;

	public int posX;
	public int posY;
	public int velY;
	// wheel speed from the keys; times grip it is the move along x per update
	public int spin;
	// traction 0..256: platforms zero it, and it comes back after
	public int grip = 256;
	// BarrierWall divides its push by this
	public int damping = 2;
	public int wheelRadius = 10 << 12;
	/**
	 * The trail: int[]{x, y} pixel points, the latest last. A wall that holds the racer clears it,
	 * so it only grows in the air.
	 */
	public Vector pending = new Vector();
	// from the down key; a braking racer leaves a platform and does not board one
	public boolean braking;
	public boolean settled;
	public boolean visible = true;
	// held by a platform (state 6): only the platform moves it
	public boolean pinned;

	private int state;
	private int kind = 3;
	private int lap;
	private int bottom;

	/**
	 * x, y is the start in pixels; below bottom (pixels) the racer is lost.
	 */
	public Racer(int x, int y, int bottom) {
		posX = x << 12;
		posY = y << 12;
		this.bottom = bottom << 12;
	}

	/**
	 * 0 free, 6 riding a platform, 9 lost below the world.
	 */
	public final int getState() {
		return state;
	}

	public final void setState(int s) {
		state = s;
		pinned = s == 6;
	}

	public final int getMode() {
		return braking ? 1 : 0;
	}

	/**
	 * Where the racer is against the platform at x: 0 above its top, 1 boarded, 2 beside or below
	 * it within reach, 3 far from it.
	 */
	public final void setStateAt(int kind, int x) {
		this.kind = kind;
	}

	public final int getKind() {
		return kind;
	}

	// the lap the racer boarded on
	public final void setLap(int lap) {
		this.lap = lap;
	}

	public final int getLap() {
		return lap;
	}

	/**
	 * Puts the racer at x, y (fixed point), shown, with a new trail.
	 */
	public final void refresh(int x, int y) {
		posX = x;
		posY = y;
		visible = true;
		pending.removeAllElements();
	}

	public final void update() {
		if (pinned) {
			velY = 0;
			return;
		}
		settled = false;
		// hidden only while a launcher holds it
		visible = true;
		velY += GRAVITY;
		velY -= velY >> DRAG;
		posY += velY;
		grip = Math.min(grip + 16, 256);
		posX += spin * grip;
		// braking: 3/4 of the spin is kept each update, so it reaches 0
		if (braking)
			spin = spin * 3 / 4;
		pending.addElement(new int[]{posX >> 12, posY >> 12});
		if (pending.size() > TRAIL)
			pending.removeElementAt(0);
		if (posY > bottom)
			setState(9);
	}
}
