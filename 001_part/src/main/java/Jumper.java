/*
 * Simulates a lift platform at a fixed x that carries one racer from its resting height up to a
 * top height and back, and draws the platform and a figure on it. Positions are kept in 12-bit
 * fixed point. setView and setRiders must be called before update, which reads the view's camera
 * and the rider vector. update first decides whether a lone nearby racer has boarded (racer state
 * 6), then steps the platform through rest, a 1500-unit wait, rising, holding at the top and
 * descending. draw renders once per tick value, rotated by the camera angle about screen point
 * (160,120).
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Jumper {
	
	private int worldX;
	private int currentY;
	private int minY;
	private int groundY;
	private int state = 0; //0 = resting low, 1 = rising, 2 = top, 3 = returning, 4 = waiting to rise
	private static Vector riders;
	/**
	 * Platform height above ground in world units, recomputed in draw.
	 */
	private int depth;
	private int stateTimer;
	private int lastTick;
	private int jointRadius = 15;
	private int headRadius = 20;	
	private int haloRadius = 25;
	private int[][] skeleton;
	
	/**
	 * Fifty-four offsets read three at a time as 18 triangles around the figure centre; the length
	 * must stay a multiple of 3.
	 */
	private static final int[][] poseTemplate = {
					{8, -15},
					{-8, -15},
					{3, -18},
					{3, -18},
					{-8, -15},
					{-3, -18},
					{7, -7},
					{8, -15},
					{13, -8},
					{8, 19},
					{-8, 19},
					{3, 22},
					{3, 22},
					{-8, 19},
					{-3, 22},
					{6, 10},
					{8, 19},
					{13, 12},
					{-5, 10},
					{-8, 19},
					{-13, 12},
					{-7, -7},
					{-8, -15},
					{-13,-8},
					{-5,-9},
					{-13, -8},
					{-13, 12},
					{5, -9},
					{13, -8},
					{13, 12},
					{13, 12},
					{6, 14},
					{7, -11},
					{-13, 12},
					{-6, 15},
					{-7, -15},
					{-8, 19},
					{8, 19},
					{8, -15},
					{8, -15},
					{-8, -15},
					{-8, 19},
					{13, -8},
					{15, 4},
					{13, 12},
					{-13, -8},
					{-15, 4},
					{-13, 12},
					{-12, -9},
					{-15, 4},
					{-12, 13},
					{12, -9},
					{15, 3},
					{12, 13}
	};
	
	private static GameScreen view;
	
	public Jumper(int x, int ygr, int yhi) {
		worldX = x << 12;
		groundY = ygr << 12;
		minY = yhi << 12;
		// Starts at the resting height, 50 units above ground, which is the same height that
		// descending clamps to.
		currentY = groundY - (50 << 12);
		jointRadius = jointRadius * 100 / 100;
		headRadius = headRadius * 100 / 100;
		haloRadius = haloRadius * 100 / 100;
	}	
	
	public static void setView(GameScreen screen) {
		view = screen;
	}
	
	public static void setRiders(Vector vr) {
		riders = vr;
	}
	
	public final void update(int time, int lap) {	
		boolean onJumper = false;
		Racer currRacer;

		// Skips all work, the state machine included, when the platform is more than one screen
		// width from the camera horizontally.
		if (Math.abs((worldX >> 12) - view.cameraX) > Config.width)
			return;

		// riders must hold at least one racer.
		currRacer = (Racer) riders.elementAt(0);
		if (riders.size() == 1) {
			if (Math.abs(worldX - currRacer.posX) < (50 << 12)){
				// A braking racer already on the platform is released to state 0, and the platform
				// is sent down.
				if (currRacer.braking && currRacer .getState()==6)
				{					
					currRacer.setState(0);
					state =3;				
				}

				// The code passed to setStateAt depends on whether the wheel bottom is at or above
				// the platform top; a racer outside the 50-unit range gets 3.
				if (currRacer.posY + currRacer.wheelRadius <= currentY)
					currRacer.setStateAt(0, worldX);
				else{currRacer.setStateAt(2, worldX);}
			} else {
				currRacer.setStateAt(3, worldX);
			}

			// Boarding: a mode 0, kind 2 racer moving with positive velY gets state 6 and the
			// current lap, and the platform starts its wait.
			if (currRacer.getMode() == 0 && currRacer.getKind() == 2 && currRacer.velY > 0) {
				currRacer.setState(6);
				currRacer.setStateAt(1, worldX);
				currRacer.setLap(lap);
				state = 4;
				stateTimer = 0;
			}
			if (currRacer.getState() == 6) {
				currRacer.settled = true;
				onJumper = true;
			}
		} else {
			// With more than one rider nobody boards. onJumper stays false, so the platform is
			// sent down once the lap check passes.
			for (int i = 0; i < riders.size(); i++) {
				currRacer = (Racer) riders.elementAt(i);
				currRacer.setStateAt(3, worldX);
			}
		}

		// currRacer is the last rider examined; a racer that just boarded has had its lap set, so
		// it passes.
		if (currRacer.getLap() != lap)
			return;
		// Any update without a racer in state 6 sends the platform down, whatever state it was in.
		if (!onJumper)
			state = 3;

		if(state==0)
		{	Racer currR;
			if ((riders.size() == 1)){
				currR = (Racer) riders.elementAt(0);
				if (currR.getState() == 6) {
					// Pinning: the wheel sits on the platform top, positive velY is stopped, the x
					// gap to worldX halves each update, and grip drops to 0.
					currR.posY = currentY - currR.wheelRadius;
					if (currR.velY > 0)currR.velY = 0;
					currR.posX += (worldX - currR.posX) / 2;
					currR.grip = 0;
					if (currR.spin != 0) {
						// Spin above 5 loses a fifth each update, e.g. 20 becomes 16; any other
						// value, negatives included, becomes 0.
						if (currR.spin > 5)
							currR.spin -= (currR.spin / 5);
						else
							currR.spin = 0;
					}
				}
			}
		}
		else if (state == 4) {
			stateTimer += time;
			Racer currR;
			if ((riders.size() == 1)){
				currR = (Racer) riders.elementAt(0);
				if (currR.getState() == 6) {
					currR.posY = currentY - currR.wheelRadius;
					if(currR.velY>0)currR.velY=0;
					currR.posX += (worldX - currR.posX) / 2;
					currR.grip = 0;
					if (currR.spin != 0) {
						if (currR.spin > 5)
							currR.spin -= (currR.spin / 5);
						else
							currR.spin = 0;
					}
				}
			}

			// stateTimer sums the time arguments, so rising starts on the first update after the
			// total passes 1500.
			if (stateTimer > 1500 && (riders.size() == 1) && ((Racer) riders.elementAt(0)).getState() == 6) {
				state = 1;
			}
		} else if (state == 1) {
			Racer currR;
			//go up......
			currentY -= (5 << 12);
				if (riders.size() == 1) {
					currR = (Racer) riders.elementAt(0);
					if (currR.getState() == 6) {
						currR.posY = currentY - currR.wheelRadius;
						if(currR.velY>0)currR.velY=0;
						currR.posX += (worldX - currR.posX) / 2;
						currR.grip = 0;
					}
				}
				if (currentY <= minY) {
					state = 2;
				}
		}
		else if (state == 3) {
			// Descends 300 units per 1000 time units; time 20 adds 24576, which is 6 units. The
			// product stays within int only while time is below 1748.
			currentY += (time * (300 << 12)) / 1000;
			if (currentY >= ((groundY) - (50 << 12))) {
				currentY = ((groundY) - (50 << 12));
				state = 0;
			}
		} else {
			// At the top the racer is held but spin is left alone; the platform stays until an
			// update finds no boarded racer.
			if (state == 2) {
				Racer currR;
				if ((riders.size() == 1)){
					currR = (Racer) riders.elementAt(0);
					if (currR.getState() == 6) {
						currR.posY = currentY - currR.wheelRadius;
						if (currR.velY > 0)currR.velY = 0;
						currR.posX += (worldX - currR.posX) / 2;
						currR.grip = 0;
					}
				}
			}
		}
	}
	
	public final void draw(Graphics g, int cx, int cy, int tick) {
		
		if (tick==lastTick) return;

		lastTick=tick;

		// Column length from the platform top down to ground level.
		depth = (groundY - currentY) >> 12;

		int sin = TrigTables.sin(GameScreen.cameraAngle);
		int cos = TrigTables.cos(GameScreen.cameraAngle);

		int xx = (worldX >> 12) - cx;
		int yy = (currentY >> 12) - cy;


		// Each point is an offset from the platform top rotated by the camera angle. Adding 2048
		// rounds to nearest before the 12-bit shift.
		int d0x = ((((xx - 50) * cos - (yy + 15) * sin) + 2048) >> 12) + 160;
		int d0y = ((((xx - 50) * sin + (yy + 15) * cos) + 2048) >> 12) + 120;

		int d1x = ((((xx + 50) * cos - (yy + 15) * sin) + 2048) >> 12) + 160;
		int d1y = ((((xx + 50) * sin + (yy + 15) * cos) + 2048) >> 12) + 120;

		// -- platform bottom----------------

		int d2x = ((((xx - 50) * cos - (yy + depth) * sin) + 2048) >> 12) + 160;
		int d2y = ((((xx - 50) * sin + (yy + depth) * cos) + 2048) >> 12) + 120;

		// With d2, the bottom corners at ground level, depth units below the top, so the column
		// lengthens as the platform rises.
		int d3x = ((((xx + 50) * cos - (yy + depth) * sin) + 2048) >> 12) + 160;
		int d3y = ((((xx + 50) * sin + (yy + depth) * cos) + 2048) >> 12) + 120;

		// ------------jumper head etc.---------

		int d4x = ((((xx - 20) * cos - (yy + 35) * sin) + 2048) >> 12) + 160;
		int d4y = ((((xx - 20) * sin + (yy + 35) * cos) + 2048) >> 12) + 120;

		int d5x = ((((xx + 20) * cos - (yy + 35) * sin) + 2048) >> 12) + 160;
		int d5y = ((((xx + 20) * sin + (yy + 35) * cos) + 2048) >> 12) + 120;

		int d6x = ((((xx) * cos - (yy + 65) * sin) + 2048) >> 12) + 160;
		int d6y = ((((xx) * sin + (yy + 65) * cos) + 2048) >> 12) + 120;

		// for hip..
		int d7x = ((((xx - 35) * cos - (yy) * sin) + 2048) >> 12) + 160;
		int d7y = ((((xx - 35) * sin + (yy) * cos) + 2048) >> 12) + 120;

		int d8x = ((((xx + 35) * cos - (yy) * sin) + 2048) >> 12) + 160;
		int d8y = ((((xx + 35) * sin + (yy) * cos) + 2048) >> 12) + 120;

		// for shoulder..
		int d9x = ((((xx + 35) * cos - (yy + 15) * sin) + 2048) >> 12) + 160;
		int d9y = ((((xx + 35) * sin + (yy + 15) * cos) + 2048) >> 12) + 120;

		int d10x = ((((xx - 35) * cos - (yy + 15) * sin) + 2048) >> 12) + 160;
		int d10y = ((((xx - 35) * sin + (yy + 15) * cos) + 2048) >> 12) + 120;

		// Two triangle pairs fill the column to ground: one from 15 units below the top, one from
		// the hip line at the top.
		g.setColor(0xE51A5A);
		GameScreen.fillTriangle(g, d0x, d0y, d1x, d1y, d3x, d3y);
		GameScreen.fillTriangle(g, d0x, d0y, d2x, d2y, d3x, d3y);
		GameScreen.fillTriangle(g, d7x, d7y, d8x, d8y, d3x, d3y);
		GameScreen.fillTriangle(g, d7x, d7y, d2x, d2y, d3x, d3y);

		g.fillArc(d9x - jointRadius, d9y - jointRadius, jointRadius << 1, jointRadius << 1, 0, 360);
		g.fillArc(d10x - jointRadius, d10y - jointRadius, jointRadius << 1, jointRadius << 1, 0, 360);

		GameScreen.sprites[2].draw(g, d4x, d4y, 0);
		GameScreen.sprites[2].draw(g, d5x, d5y, 0);
		GameScreen.sprites[3].draw(g, d4x, d4y, 0);
		GameScreen.sprites[3].draw(g, d5x, d5y, 0);

		// head......
		g.setColor(0x660C00);
		if (state != 1) {
			// Scales cameraAngle by 360/256 into arc degrees, e.g. 64 gives 90, so the half-disc
			// head turns with the camera.
			int headRot = ((GameScreen.cameraAngle * 360) >> 8);
			g.fillArc(d6x - haloRadius, d6y - haloRadius, haloRadius << 1, haloRadius << 1, 180 - headRot, 180);
			g.setColor(0xE51A5A);
			// head...
			g.fillArc(d6x - headRadius, d6y - headRadius, headRadius << 1, headRadius << 1, 180 - headRot - 10, 200);
		} else {

			int fcx = xx;
			int fcy = yy + 84;
			// Figure centre, 84 units from the top, rotated without the rounding term used
			// elsewhere; the pose is filled in the colour set just above.
			int hcx = (((fcx) * cos - (fcy) * sin) >> 12) + 160;
			int hcy = (((fcx) * sin + (fcy) * cos) >> 12) + 120;

			// Aliases the shared template; no copy is made.
			skeleton = poseTemplate;

			for (int j = 0; j < skeleton.length; j += 3) {
				fcx = skeleton[j][0];
				fcy = skeleton[j][1];

				int v0x = ((((fcx) * cos - (fcy) * sin) + 2048) >> 12) + hcx;
				int v0y = ((((fcx) * sin + (fcy) * cos) + 2048) >> 12) + hcy;
				fcx = skeleton[j + 1][0];
				fcy = skeleton[j + 1][1];

				int v1x = ((((fcx) * cos - (fcy) * sin) + 2048) >> 12) + hcx;
				int v1y = ((((fcx) * sin + (fcy) * cos) + 2048) >> 12) + hcy;
				fcx = skeleton[j + 2][0];
				fcy = skeleton[j + 2][1];
				int v2x = ((((fcx) * cos - (fcy) * sin) + 2048) >> 12) + hcx;
				int v2y = ((((fcx) * sin + (fcy) * cos) + 2048) >> 12) + hcy;
				GameScreen.fillTriangle(g, v0x, v0y, v1x, v1y, v2x, v2y);
			}
		}
	}
}
