/*
 * Keeps a rectangular wall, given by two corner points and a colour, pushes racers from the shared
 * static vector back above its top edge, and draws it. The constructor precomputes the midpoint
 * and half extents. setBarriers must supply the racer vector before collide runs, since collide
 * reads it without a check. collide rotates the wall corners about the midpoint by the negated
 * camera angle in 12-bit fixed point. draw rotates only the midpoint by the camera angle and fills
 * an unrotated box around it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BarrierWall {
	
	 //start point.
	private int startX;
	private int startY;
	//end point
	private int endX;
	private int endY;
	/**
	 * Shared by every wall; collide casts each element to Racer.
	 */
	private static Vector barriers;
	private int midX;
	private int midY;
	private int halfWidth;
	private int halfHeight;
	private int color;
	
	public BarrierWall(int fromX, int fromY, int toX ,int toY ,int colour) {
		startX = fromX;
		endX = toX;
		startY = fromY;
		endY = toY;
		color = colour;
		// Example: from (0,0) to (100,40) gives midpoint (50,20), halfWidth 50 and halfHeight 20,
		// so draw fills a 100 by 40 box.
		midX = (startX + endX) / 2;
		midY = (startY + endY) / 2;
		halfWidth = Math.abs(fromX - toX) / 2 * 100 / 100;
		halfHeight = Math.abs(fromY - toY) / 2 * 100 / 100;
	
	}
	
	public static void setBarriers(Vector barrs) {
		barriers = barrs;
	}

	public final void collide() {
		final int sinRot = TrigTables.sinRaw(-GameScreen.cameraAngle);
		final int cosRot = TrigTables.cosRaw(-GameScreen.cameraAngle);
		int xx;
		int yy;
		int leftTopX;
		int leftTopY;
		int rightTopX;
		int rightTopY;
		int rightBottomY;
		xx = midX;
		yy = midY;
		// wall corners rotated about the midpoint, in world units
		leftTopX = (((startX - midX) * cosRot - (startY - midY) * sinRot) >> 12) + xx;
		leftTopY = (((startX - midX) * sinRot + (startY - midY) * cosRot) >> 12) + yy;
		rightTopX = (((endX - midX) * cosRot - (startY - midY) * sinRot) >> 12) + xx;
		rightTopY = (((endX - midX) * sinRot + (startY - midY) * cosRot) >> 12) + yy;// start Y.
		// Lower bound of the hit box: the larger rotated y of the two bottom corners.
		rightBottomY = Math.max((((startX - midX) * sinRot + (endY - midY) * cosRot) >> 12) + yy, (((endX - midX) * sinRot + (endY - midY) * cosRot) >> 12) + yy);
		//checking collision with racers.
		if (barriers.size() > 0) {
			Racer currRacer;
			int correctY = 0;
			int correctYFixed = 0;
			boolean collided = false;
			for (int i = 0; i < barriers.size(); i++) {
				currRacer = (Racer) barriers.elementAt(i);
				correctY = 0;
				correctYFixed = 0;
				collided = false;
				xx = currRacer.posX >> 12;
				yy = currRacer.posY >> 12;
				// The upper bound is whichever top corner has the smaller y. The racer's x must
				// lie strictly between the top corners, which also keeps the divisor in the edge
				// formula nonzero.
				if (leftTopY > rightTopY) {
					if (xx > leftTopX && xx < rightTopX && yy > rightTopY && yy < rightBottomY) {
						// y of the top edge at the racer's x, in fixed point
						correctYFixed = (leftTopY << 12) + (((rightTopY - leftTopY) * ((currRacer.posX >> 12) - leftTopX)) << 12) / (rightTopX - leftTopX);
						// Example: top corners (0,100) and (100,80) with the racer at x 50 give
						// 409600 - 40960 = 368640, so correctY is 90.
						correctY = correctYFixed >> 12;
						collided = true;
					}
				} else {
					if (xx > leftTopX && xx < rightTopX && yy > leftTopY && yy < rightBottomY) {
						correctYFixed = (leftTopY << 12) + (((rightTopY - leftTopY) * ((currRacer.posX >> 12) - leftTopX)) << 12) / (rightTopX - leftTopX);
						correctY = correctYFixed >> 12;
						collided = true;
					}
				}

				// Only a racer below the edge is pushed. velY gains the gap to the edge divided by
				// damping and is zeroed when that step truncates to 0. The racer's pending list is
				// also cleared.
				if (collided && currRacer.posY > correctYFixed) {
					currRacer.velY += ((correctY << 12) - currRacer.posY) / currRacer.damping;
					if (((correctY << 12) - currRacer.posY) / currRacer.damping == 0)
						currRacer.velY = 0;
					currRacer.pending.removeAllElements();
				}
			}
		}
	}

	public final void draw(Graphics g, int cx, int cy) {
		final int sinRot = TrigTables.sin(GameScreen.cameraAngle);
		final int cosRot = TrigTables.cos(GameScreen.cameraAngle);
		int xx;
		int yy;
		int centerX;
		int centerY;
		xx = midX - cx;
		yy = (midY - cy);
		// only the centre is rotated; the wall is drawn as an axis-aligned box around it
		centerX = ((xx * cosRot - yy * sinRot) >> 12) + 160;
		centerY = ((xx * sinRot + yy * cosRot) >> 12) + 120;

		g.setColor(color);
		GameScreen.fillTriangle(g, centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		GameScreen.fillTriangle(g, centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight, centerX - halfWidth, centerY + halfHeight);
	}


}
