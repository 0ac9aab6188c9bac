/*
 * Draws and animates a figure built from triangles and circles whose parts swing on joints, first
 * idling in place and then launched along an arc. Shapes are kept as local offsets. transformParts
 * rebuilds each instance's vertex arrays by rotating slices of the constant templates about a
 * joint. advance runs the phases: 0 idles, 1 launches for 1000 time units, and 2 does nothing.
 * draw renders only in phase 0 and drawLaunched only in phase 1, both through drawVehicle, which
 * uses the vertex lists on screens at least 240 wide and a prebuilt frame otherwise.
 */
import javax.microedition.lcdui.Graphics;

public final class Vehicle implements Renderable {
	// position animation.......
	private int originX;
	private int originY;
	private int swing;
	private int swingOffset;
	private int time;
	/**
	 * x,y pairs, six ints per triangle, so ten triangles; transformParts rotates slices of it.
	 */
	private final static int[] bodyPoints = new int[]{
			2, 10,
			2, 14,
			20, 12,
			2, 14,
			22, 14,
			22, 10,

			46, 10,
			46, 14,
			28, 12,
			26, 10,
			46, 14,
			26, 14,

			32, 40,
			26, 40,
			24, 24,
			32, 36,
			28, 38,
			28, 33,
			
			33, 22,
			30, 37,
			22, 22,
			
			16, 40,
			22, 40,
			24, 24,

			16, 36,
			20, 38,
			20, 33,

			15, 22,
			18, 37,
			26, 22,
	};
	/**
	 * Six triangles that are only copied, never rotated.
	 */
	private final static int[] seatPoints = new int[]{
			15, 22,
			17, 6,
			24, 14,

			33, 22,
			31, 6,
			24, 14,

			22, 1,
			22, -14,
			25, 1,

			25, 1,
			26, -14,
			26, 1,

			22, 1,
			24, 1,
			19, -11,

			24, 1,
			26, 1,
			29, -11,
	};
	/**
	 * x, y, diameter triples: six circles. transformParts rotates their centres but not their
	 * diameters.
	 */
	private final static int[] bracePoints = new int[]{
			2, 12,
			4, 5,
			10, 2,

			43, 10,
			2, 46,
			12, 4,

			16, 38,
			4, 32,
			38, 4
	};
	/**
	 * Five circles as x, y, diameter; drawVehicle fills the first two in the current colour and
	 * the rest in white.
	 */
	private final static int[] spokePoints = new int[]{
			24, 7,
			14, 24,
			21, 18,

			22, 6,
			2, 26,
			6, 2,

			24, 10,
			2
	};
	private int phase = 0;
	private int[] seatVertices;
	private int[] spokeVertices;
	private int[] bodyVertices;
	private int[] braceVertices;
	private int phaseTime;
	private int baseX;
	private int baseY;
	/**
	 * Holds originX, originY - 24 and 10, set once. getPositionInfo returns this array itself.
	 */
	private int[] positionInfo = new int[3];

	public Vehicle(int x, int y) {
		originX = x;
		originY = y + 3;
		//BODY
		positionInfo[0] = originX;
		positionInfo[1] = originY - 24;
		positionInfo[2] = 10;

		// Each instance copies the templates so that joint rotations write into its own arrays.
		seatVertices = new int[seatPoints.length];
		spokeVertices = new int[spokePoints.length];
		bodyVertices = new int[bodyPoints.length];
		braceVertices = new int[bracePoints.length];
		System.arraycopy(seatPoints, 0, seatVertices, 0, seatPoints.length);
		System.arraycopy(spokePoints, 0, spokeVertices, 0, spokePoints.length);
		System.arraycopy(bodyPoints, 0, bodyVertices, 0, bodyPoints.length);
		System.arraycopy(bracePoints, 0, braceVertices, 0, bracePoints.length);
		// Starting pose: part 1 turned by 40.
		transformParts(40, 1);
	}

	/**
	 * After this, any path that reads or writes the vertex arrays throws NullPointerException.
	 */
	public final void release() {
		seatVertices = null;
		spokeVertices = null;
		bodyVertices = null;
		braceVertices = null;
		positionInfo = null;
	}

	public final int[] getPositionInfo() {
		return positionInfo;
	}

	public final void draw(Graphics g, int cx, int cy, int frameAngle) {
		if (phase != 0)
			return;
		drawVehicle(g, cx, cy, frameAngle);
	}

	private void drawVehicle(Graphics g, int cx, int cy, int frameAngle) {
		if (Config.width >= 240) {

			int dx = originX - 18;
			// Anchor of the vertex grid at originX - 18 and originY - 44, taken relative to the
			// camera, then rotated and placed around (160,120).
			int dy = (originY - 48) + 4;
			dx -= cx;
			dy -= cy;
			int sin = TrigTables.sin(frameAngle);
			int cos = TrigTables.cos(frameAngle);

			int xx = ((((dx) * cos - (dy) * sin) + 2048) >> 12) + 160;
			int yy = ((((dx) * sin + (dy) * cos) + 2048) >> 12) + 120;
			int x, y;
			//seat polygons.
			g.setColor(0x2a374a);
			for (int i = 0; i < seatVertices.length; i += 6) {
				GameScreen.fillTriangle(g,
						(((seatVertices[i] * cos - seatVertices[i + 1] * sin) + 2048) >> 12) + xx,
						(((seatVertices[i] * sin + seatVertices[i + 1] * cos) + 2048) >> 12) + yy,
						(((seatVertices[i + 2] * cos - seatVertices[i + 3] * sin) + 2048) >> 12) + xx,
						(((seatVertices[i + 2] * sin + seatVertices[i + 3] * cos) + 2048) >> 12) + yy,
						(((seatVertices[i + 4] * cos - seatVertices[i + 5] * sin) + 2048) >> 12) + xx,
						(((seatVertices[i + 4] * sin + seatVertices[i + 5] * cos) + 2048) >> 12) + yy
				);
			}

			//body polygons.
			for (int j = 0; j < bodyVertices.length; j += 6) {
				GameScreen.fillTriangle(g,
						(((bodyVertices[j] * cos - bodyVertices[j + 1] * sin) + 2048) >> 12) + xx,
						(((bodyVertices[j] * sin + bodyVertices[j + 1] * cos) + 2048) >> 12) + yy,
						(((bodyVertices[j + 2] * cos - bodyVertices[j + 3] * sin) + 2048) >> 12) + xx,
						(((bodyVertices[j + 2] * sin + bodyVertices[j + 3] * cos) + 2048) >> 12) + yy,
						(((bodyVertices[j + 4] * cos - bodyVertices[j + 5] * sin) + 2048) >> 12) + xx,
						(((bodyVertices[j + 4] * sin + bodyVertices[j + 5] * cos) + 2048) >> 12) + yy
				);
			}
			//draw wheels
			for (int i = 0; i < spokeVertices.length; i += 3) {
				if (i >= 3 * 2)
					g.setColor(0xffffff);
				x = (((spokeVertices[i] * cos - spokeVertices[i + 1] * sin) + 2048) >> 12) + xx;
				y = (((spokeVertices[i] * sin + spokeVertices[i + 1] * cos) + 2048) >> 12) + yy;
				g.fillArc(x - (spokeVertices[i + 2] >> 1), y - (spokeVertices[i + 2] >> 1),
						spokeVertices[i + 2], spokeVertices[i + 2], 0, 360);
			}
			// brace lines
			g.setColor(0x2a374a);
			for (int i = 0; i < braceVertices.length; i += 3) {
				x = (((braceVertices[i] * cos - braceVertices[i + 1] * sin) + 2048) >> 12) + xx;
				y = (((braceVertices[i] * sin + braceVertices[i + 1] * cos) + 2048) >> 12) + yy;
				g.fillArc(x - (braceVertices[i + 2] >> 1), y - (braceVertices[i + 2] >> 1),
						braceVertices[i + 2], braceVertices[i + 2], 0, 360);
			}

		} else {
			int dx = originX;
			int dy = originY - 4;
			dx -= cx;
			dy -= cy;
			int sin = TrigTables.sin(frameAngle);
			int cos = TrigTables.cos(frameAngle);
			// The frame index falls as frameAngle grows, e.g. 4 gives frames[8]; frameAngle must
			// keep it within frames.
			GameScreen.frames[10 - (frameAngle / 2)].draw(g,
					((((dx) * cos - (dy) * sin) + 2048) >> 12) + 160,
					((((dx) * sin + (dy) * cos) + 2048) >> 12) + 120, 0);
		}
	}

	public final void advance(int factor) {
		time += factor;
		switch (phase) {
			// stationary.
			case 0: {
				//arm anim.
				swing = TrigTables.sinRaw(time >> 3);
				swing = (30 * swing) >> 12;
				baseX = originX;
				baseY = originY;
				transformParts(-swing, 2);
				return;
			}
			//launched.
			case 1: {
				int reqPt;
				phaseTime += factor;
				if (phaseTime < 1000) {
					// transform vehicle parts for rotating wheels;
					this.originX += ((factor >> 4) * 5);
					reqPt = ((originX - baseX) >> 3);
					// Parabola in steps of 8 units from baseX: 0 at 0 and 5 steps, -6 at 2 or 3,
					// and +50 at 10, so y first falls and then climbs past baseY.
					this.originY = baseY + (reqPt * (reqPt - 5));
					swing = TrigTables.sinRaw(phaseTime / 20);
					swing = 10 + (10 * swing >> 12);
					// swingOffset repeats swing's formula, so the two are equal; parts 2 and 4
					// turn one way and parts 1 and 3 the other.
					swingOffset = TrigTables.sinRaw(phaseTime / 20);
					swingOffset = 10 + (10 * swingOffset >> 12);

					transformParts(swing, 2);
					transformParts(-swing, 1);
					transformParts(swingOffset, 4);
					transformParts(-swingOffset, 3);
				} else {
					// Phase 2 is final: advance only adds time, and neither draw method renders.
					phase = 2;
				}
				return;
			}
			case 2: {

			}
		}
	}

	/**
	 * Rebuilds one joint's slice from the constant templates, so each angle is absolute and calls
	 * never accumulate. Part 1 turns triangles 2–3 and brace circles 2–3 about (28,12). Part 2
	 * turns triangles 0–1 and circles 0–1 about (20,12). Parts 3 and 4 turn triangles 4–6 with
	 * circle 5 and triangles 7–9 with circle 4 about (22,24). Any other part value changes
	 * nothing.
	 */
	private void transformParts(int angle, int part) {
		// On 128-wide screens nothing is rotated, and the vertices keep their copied values.
		if (Config.width != 128) {
			int affectedVerticesIndex = 0;
			int affectedVerticesCount = 0;
			int s = TrigTables.sinRaw(angle);
			int c = TrigTables.cosRaw(angle);
			int rootx = 0;
			int rooty = 0;

			int affectedBracesIndex = 0;
			int affectedBraceCount = 0;
			int x, y;
			switch (part) {
				case 1: {
					rootx = 28;
					rooty = 12;
					affectedVerticesIndex = 12;
					affectedVerticesCount = 2;
					affectedBracesIndex = 6;
					affectedBraceCount = 2;
					break;
				}
				case 2: {
					rootx = 20;
					rooty = 12;
					affectedVerticesIndex = 0;
					affectedVerticesCount = 2;
					affectedBracesIndex = 0;
					affectedBraceCount = 2;
					break;
				}
				case 3: {
					rootx = 22;
					rooty = 24;
					affectedVerticesIndex = 24;
					affectedVerticesCount = 3;
					affectedBracesIndex = 15;
					affectedBraceCount = 1;
					break;
				}
				case 4: {
					rootx = 22;
					rooty = 24;
					affectedVerticesIndex = 42;
					affectedVerticesCount = 3;
					affectedBracesIndex = 12;
					affectedBraceCount = 1;
					break;
				}
			}
			for (int j = affectedVerticesIndex; j < affectedVerticesIndex + affectedVerticesCount * 6; j += 2) {
				// + binds before >>, so this rounds to nearest like the draw code.
				x = (((bodyPoints[j] - rootx) * c - (bodyPoints[j + 1] - rooty) * s) + 2048 >> 12) + rootx;
				y = (((bodyPoints[j] - rootx) * s + (bodyPoints[j + 1] - rooty) * c) + 2048 >> 12) + rooty;

				bodyVertices[j] = x;
				bodyVertices[j + 1] = y;
			}

			//now modify braces.
			for (int i = affectedBracesIndex; i < affectedBracesIndex + affectedBraceCount * 3; i += 3) {
				x = (((bracePoints[i] - rootx) * c - (bracePoints[i + 1] - rooty) * s) + 2048 >> 12) + rootx;
				y = (((bracePoints[i] - rootx) * s + (bracePoints[i + 1] - rooty) * c) + 2048 >> 12) + rooty;
				braceVertices[i] = x;
				braceVertices[i + 1] = y;
			}
		}
	}

	public final int getPhase() {
		return phase;
	}

	public final void setPhase(int ph) {
		phase = ph;
		// Starting a launch records the current origin as the base of the arc.
		if (ph == 1) {
			baseX = originX;
			baseY = originY;

		}
	}

	public final void drawLaunched(Graphics g, int cx, int cy, int angle) {
		if (phase != 1)
			return;
		drawVehicle(g, cx, cy, angle);
	}
}
