/*
 * Runs a platform that holds the sole racer on its top, raises it in two phases, gives it an
 * upward speed, then sinks back to rest, and it also draws the platform. Positions are fixed-point
 * with 12 fractional bits. A smaller y is higher, because racers are placed at minY minus their
 * wheel radius to sit on top. setWorld and setPlayers must be called first, since step reads the
 * first racer and the world's camera. step sets racer states from distance and capture, then
 * advances the platform's state machine; render draws from the minY that step moved.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class VehicleController {
    private int posX;
    /**
     * This is the y of the top surface. At rest it is baseY - 204800, which is 50 units above
     * base.
     */
    private int minY;
    private int baseY;
    /**
     * The states are 0 at rest, 4 holding before the lift, 1 slow rise, 2 pause, 5 fast rise and
     * launch, and 3 sinking to rest.
     */
    private int state = 0;
    /**
     * Height of the top above base in whole units, recomputed on each render.
     */
    private int depth;
    /**
     * Time spent in states 4 and 2, in the units of dt.
     */
    private int stateTimer;
    /**
     * Set only while a sole racer is in state 6; without it, step forces state 3.
     */
    private boolean landed = false;
    private int wheelRadius = 15;

    private int[][] shape;

    /**
     * Holds 54 points read in threes as 18 triangles. They are offsets, turned with the camera,
     * from the point 94 units below the top.
     */
    private static final int[][] OUTLINE = new int[][]{
            new int[]{-36, -67}, new int[]{-6, -90}, new int[]{-1, -52},
            new int[]{-4, -60}, new int[]{16, -87}, new int[]{40, -62},
            new int[]{8, -22}, new int[]{-7, -22}, new int[]{3, -27},
            new int[]{3, -27}, new int[]{-7, -22}, new int[]{-2, -27},
            new int[]{6, -12}, new int[]{8, -22}, new int[]{12, -13},
            new int[]{8, 23}, new int[]{-7, 23}, new int[]{3, 28},
            new int[]{3, 28}, new int[]{-7, 23}, new int[]{-2, 28},
            new int[]{6, 13}, new int[]{8, 23}, new int[]{12, 14},
            new int[]{-5, 13}, new int[]{-7, 23}, new int[]{-11, 14},
            new int[]{-5, -12}, new int[]{-7, -22}, new int[]{-11, -13},
            new int[]{-4, -13}, new int[]{-11, -13}, new int[]{-11, 14},
            new int[]{5, -13}, new int[]{12, -13}, new int[]{12, 14},
            new int[]{12, 14}, new int[]{5, 14}, new int[]{8, -13},
            new int[]{-11, 14}, new int[]{-4, 14}, new int[]{-7, -13},
            new int[]{-7, 23}, new int[]{8, 23}, new int[]{8, -22},
            new int[]{8, -22}, new int[]{-7, -22}, new int[]{-7, 23},
            new int[]{12, -13}, new int[]{14, 3}, new int[]{12, 14},
            new int[]{-11, -13}, new int[]{-13, 3}, new int[]{-11, 14}
    };

    private static Vector players;
    private static GameScreen world;

    public VehicleController(int x, int y) {
        this.posX = x << 12;
        this.baseY = y << 12;
        // 204800 is 50 << 12, so the top starts 50 units above base.
        this.minY = this.baseY - 204800;
        this.wheelRadius = this.wheelRadius * 100 / 100;
    }

    public static void setWorld(GameScreen screen) {
        world = screen;
    }

    public static void setPlayers(Vector list) {
        players = list;
    }

    public final void step(int dt, int lap) {

        // When the platform is more than a screen width from the camera, nothing changes, not even
        // sinking.
        if (Math.abs((this.posX >> 12) - world.cameraX) > Config.width) {
            return;
        }


        // players must not be empty.
        Racer lead = (Racer) players.elementAt(0);



        if (players.size() == 1) {
            // The racer counts as near when it is within 50 units of the platform in x.
            if (Math.abs(this.posX - lead.posX) < 204800) {
                // Braking while held frees the racer to state 0 and starts the platform sinking.
                if (lead.braking && lead.getState() == 6) {

                    lead.setState(0);

                    this.state = 3;
                }

                // This tests whether the racer's lowest point is at or above the top surface.
                if (lead.posY + lead.wheelRadius <= this.minY) {
                    lead.setStateAt(0, this.posX);
                } else {
                    lead.setStateAt(2, this.posX);
                }

            } else {
                lead.setStateAt(3, this.posX);
            }



            // A falling racer of kind 2 in mode 0 is caught unless it is in state 9; the platform
            // then starts holding, with its timer at 0.
            if (lead.getMode() == 0 && lead.getKind() == 2 && lead.velY > 0 && lead.getState() != 9) {
                lead.setState(6);
                lead.setStateAt(1, this.posX);
                lead.setLap(lap);

                this.state = 4;
                this.stateTimer = 0;
            }



            // A held racer is hidden and marked settled, and landed lets the state machine run
            // this step.
            if (lead.getState() == 6) {
                lead.settled = true;
                lead.visible = false;
                this.landed = true;
            }
        } else {
            // With several racers, each gets state 3 at this x and landed stays false, so the
            // platform only sinks. lead ends up as the last racer.
            for (int idx = 0; idx < players.size(); ++idx) {
                lead = (Racer) players.elementAt(idx);

                lead.setStateAt(3, this.posX);
            }
        }


        // The state machine runs only when the racer's lap matches; a capture sets the lap to
        // match.
        if (lead.getLap() != lap) {
            return;
        }



        // Any step without a held racer forces sinking; state 3 then clears landed.
        if (!this.landed) {
            this.state = 3;
        }



        if (this.state == 0) {

            Racer racer;

            if (players.size() == 1 && (racer = (Racer) players.elementAt(0)).getState() == 6) {

                // A held racer in state 6 sits on the top and moves halfway to the platform's x
                // each step. It loses its grip and a fifth of its speed; integer division leaves
                // speeds under 5 unchanged.
                racer.posY = this.minY - racer.wheelRadius;

                if (racer.velY > 0) {
                    racer.velY = 0;
                }

                racer.posX += this.posX - racer.posX >> 1;

                racer.grip = 0;

                if (racer.spin != 0) {
                    racer.spin -= racer.spin / 5;
                }
            }
        } else if (this.state == 1) {

            // Slow rise: with dt 40 the top moves up 8192, which is 2 units.
            this.minY -= (dt * 5 << 12) / 100;

            for (int idx = 0; idx < players.size(); ++idx) {

                Racer racer;

                if ((racer = (Racer) players.elementAt(idx)).getState() == 6) {

                    racer.posY = this.minY - racer.wheelRadius;

                    if (racer.velY > 0) {
                        racer.velY = 0;
                    }

                    racer.posX += this.posX - racer.posX >> 1;

                    racer.grip = 0;

                    if (racer.spin != 0) {
                        racer.spin -= racer.spin / 5;
                    }
                }
            }

            // 409600 is 100 units; at that height the platform pauses.
            if (this.minY <= this.baseY - 409600) {
                this.state = 2;
                this.stateTimer = 0;
            }
        } else if (this.state == 5) {

            // The step is inverse to dt: dt 50 lifts 129024, about 31.5 units. A dt of 0 throws
            // ArithmeticException.
            this.minY -= 6451200 / dt;

            if (players.size() == 1) {
                Racer racer;

                (racer = (Racer) players.elementAt(0)).refresh(racer.posX, racer.posY);

                // At 200 units above base (819200), the held racer is released upward, and the
                // platform sinks either way.
                if (this.minY <= this.baseY - 819200) {
                    if (racer.getState() == 6) {
                        racer.posY = this.minY - racer.wheelRadius;
                        racer.posX += this.posX - racer.posX >> 1;
                        racer.refresh(racer.posX, racer.posY);

                        if (racer.velY > 0) {
                            racer.velY = 0;
                        }

                        // The upward speed grows weaker as dt grows: dt 35 gives -15000 and dt 45
                        // gives -14650.
                        racer.velY = -15000 + (dt - 35) * 35;

                        racer.setState(0);
                        racer.pinned = false;
                        racer.settled = false;

                        if (racer.spin != 0) {
                            racer.spin -= racer.spin / 5;
                        }
                    }

                    this.state = 3;
                } else if (racer.getState() == 6) {
                    racer.posY = this.minY - racer.wheelRadius;

                    if (racer.velY > 0) {
                        racer.velY = 0;
                    }

                    racer.posX += this.posX - racer.posX >> 1;
                    racer.grip = 0;
                }
            }
        } else if (this.state == 4) {

            this.stateTimer += dt;

            // After 1500 the lift starts if the racer is still held; the timer is not read again
            // in state 1.
            if (this.stateTimer > 1500 && players.size() == 1 && ((Racer) players.elementAt(0)).getState() == 6) {
                this.state = 1;
            }

            for (int idx = 0; idx < players.size(); ++idx) {

                Racer racer;

                if ((racer = (Racer) players.elementAt(idx)).getState() == 6) {

                    racer.posY = this.minY - racer.wheelRadius;

                    if (racer.velY > 0) {
                        racer.velY = 0;
                    }

                    racer.posX += this.posX - racer.posX >> 1;
                    racer.grip = 0;

                    if (racer.spin != 0) {
                        racer.spin -= racer.spin / 5;
                    }
                }
            }
        } else if (this.state == 2) {

            this.stateTimer += dt;

            // Entering state 5 does not reset the timer, and state 5 never reads it.
            if (this.stateTimer > 2000) {
                this.state = 5;
            }

            Racer racer;

            if (players.size() == 1 && (racer = (Racer) players.elementAt(0)).getState() == 6) {

                racer.posY = this.minY - racer.wheelRadius;

                if (racer.velY > 0) {
                    racer.velY = 0;
                }

                racer.posX += this.posX - racer.posX >> 1;

                racer.grip = 0;

                if (racer.spin != 0) {
                    racer.spin -= racer.spin / 5;
                }
            }
        } else if (this.state == 3) {

            this.landed = false;

            // With dt 40 the top drops 40960, which is 10 units, and it is clamped at the rest
            // height.
            this.minY += (dt * 25 << 12) / 100;

            if (this.minY >= this.baseY - 204800) {
                this.minY = this.baseY - 204800;
                this.state = 0;
            }
        }


        // A sole racer in state 9 cuts any movement short and sends the platform sinking.
        if (players.size() == 1 && ((Racer) players.elementAt(0)).getState() == 9 && this.state != 0) {
            this.state = 3;
        }
    }

    public final void render(Graphics graphics, int cameraX, int cameraY) {

        // Whole units between base and top, used as the lower edge of the body below.
        this.depth = this.baseY - this.minY >> 12;


        int sin = TrigTables.sin(GameScreen.cameraAngle);
        int cos = TrigTables.cos(GameScreen.cameraAngle);


        int dx = (this.posX >> 12) - cameraX;

        int dy = (this.minY >> 12) - cameraY;

        // p1 to p4 make a quad 100 wide, from 15 below the top down to dy + depth. That equals
        // baseY minus the camera y, so the bottom stays at base while the top rises.
        int p1x = ((dx - 50) * cos - (dy + 15) * sin >> 12) + 160;

        int p1y = ((dx - 50) * sin + (dy + 15) * cos >> 12) + 120;

        int p2x = ((dx + 50) * cos - (dy + 15) * sin >> 12) + 160;

        int p2y = ((dx + 50) * sin + (dy + 15) * cos >> 12) + 120;

        int p3x = ((dx - 50) * cos - (dy + this.depth) * sin >> 12) + 160;

        int p3y = ((dx - 50) * sin + (dy + this.depth) * cos >> 12) + 120;

        int p4x = ((dx + 50) * cos - (dy + this.depth) * sin >> 12) + 160;

        int p4y = ((dx + 50) * sin + (dy + this.depth) * cos >> 12) + 120;

        int w1x = ((dx - 21) * cos - (dy + 35) * sin >> 12) + 160;

        int w1y = ((dx - 21) * sin + (dy + 35) * cos >> 12) + 120;

        int w2x = ((dx + 21) * cos - (dy + 35) * sin >> 12) + 160;

        int w2y = ((dx + 21) * sin + (dy + 35) * cos >> 12) + 120;

        // p5 and p6 are the top corners, 35 either side; the next two triangles fill from them
        // down to p3 and p4.
        int p5x = ((dx - 35) * cos - dy * sin >> 12) + 160;

        int p5y = ((dx - 35) * sin + dy * cos >> 12) + 120;

        int p6x = ((dx + 35) * cos - dy * sin >> 12) + 160;

        int p6y = ((dx + 35) * sin + dy * cos >> 12) + 120;

        // Two discs of radius 15 sit 35 either side, 15 below the top.
        int wheelAx = ((dx + 35) * cos - (dy + 15) * sin >> 12) + 160;

        int wheelAy = ((dx + 35) * sin + (dy + 15) * cos >> 12) + 120;

        int wheelBx = ((dx - 35) * cos - (dy + 15) * sin >> 12) + 160;

        int wheelBy = ((dx - 35) * sin + (dy + 15) * cos >> 12) + 120;


        graphics.setColor(0xAAAA00);

        GameScreen.fillTriangle(graphics, p1x, p1y, p2x, p2y, p4x, p4y);
        GameScreen.fillTriangle(graphics, p1x, p1y, p3x, p3y, p4x, p4y);
        GameScreen.fillTriangle(graphics, p5x, p5y, p6x, p6y, p4x, p4y);
        GameScreen.fillTriangle(graphics, p5x, p5y, p3x, p3y, p4x, p4y);
        graphics.fillArc(wheelAx - this.wheelRadius, wheelAy - this.wheelRadius, this.wheelRadius << 1, this.wheelRadius << 1, 0, 360);
        graphics.fillArc(wheelBx - this.wheelRadius, wheelBy - this.wheelRadius, this.wheelRadius << 1, this.wheelRadius << 1, 0, 360);

        // Sprites 4 and 5 are both drawn at each of the points 21 either side, 35 below the top.
        GameScreen.sprites[4].draw(graphics, w1x, w1y, 0);
        GameScreen.sprites[4].draw(graphics, w2x, w2y, 0);
        GameScreen.sprites[5].draw(graphics, w1x, w1y, 0);
        GameScreen.sprites[5].draw(graphics, w2x, w2y, 0);

        int px = dx;
        int py = dy + 94;
        int hx = (px * cos - py * sin >> 12) + 160;
        int hy = (px * sin + py * cos >> 12) + 120;

        this.shape = OUTLINE;
        graphics.setColor(0xAAAA00);

        // The loop takes three points per triangle, and adding 2048 before the shift rounds to the
        // nearest unit. From k 6 on, that is from the third triangle, the colour turns dark red.
        for (int k = 0; k < this.shape.length; k += 3) {

            if (k == 6) graphics.setColor(0x660000);

            GameScreen.fillTriangle(graphics,
                    (this.shape[k][0] * cos - this.shape[k][1] * sin + 2048 >> 12) + hx, (this.shape[k][0] * sin + this.shape[k][1] * cos + 2048 >> 12) + hy,
                    (this.shape[k + 1][0] * cos - this.shape[k + 1][1] * sin + 2048 >> 12) + hx, (this.shape[k + 1][0] * sin + this.shape[k + 1][1] * cos + 2048 >> 12) + hy,
                    (this.shape[k + 2][0] * cos - this.shape[k + 2][1] * sin + 2048 >> 12) + hx, (this.shape[k + 2][0] * sin + this.shape[k + 2][1] * cos + 2048 >> 12) + hy);
        }
    }
}
