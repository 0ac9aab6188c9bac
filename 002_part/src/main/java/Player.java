import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player, in world pixels: posX is the centre, posY the feet. Velocities count quarter pixels
 * per frame (speedUnit is one pixel a frame), so gravity can be gentler than a pixel a frame.
 */
public class Player {
    public static Player instance;

    public static final int speedUnit = 4;

    private static final int GRAVITY = 2;
    private static final int MAX_FALL = speedUnit * 8;
    private static final int JUMP_SPEED = speedUnit * 6;
    // Each press of 3 or 4 moves this far, in the air too, so a gap is crossed by pressing during
    // a jump.
    private static final int STEP = 8;
    // How far below the lowest ground the player may fall before the life is lost
    private static final int FALL_MARGIN = 64;

    public int width = 12;
    public int height = 24;
    public int posX;
    public int posY;
    public int lastPosY;
    public int velocityY;
    // Quarter pixels of vertical motion not yet moved
    private int fractionY;
    public boolean onGround;
    public boolean inElevator;
    // Free flight (cheat 26): no gravity, and keys 1-4 move through anything
    public boolean specialMode;
    public GameObject standingOn;

    public Player() {
        instance = this;
    }

    public void reset() {
        velocityY = 0;
        fractionY = 0;
        inElevator = false;
        specialMode = false;
        setAirborne();
    }

    public void placeAtStart() {
        teleportTo(Level.instance.startX, Level.instance.startY);
    }

    public void teleportTo(int x, int y) {
        posX = x;
        posY = y;
        lastPosY = y;
        velocityY = 0;
        fractionY = 0;
        setAirborne();
    }

    public void setAirborne() {
        onGround = false;
        standingOn = null;
    }

    public void releaseGadget() {
        setAirborne();
    }

    /**
     * Fire reaches the exit and switches only from solid footing.
     */
    public boolean canTrigger() {
        return Scoreboard.instance.lives >= 0 && onGround;
    }

    public void debugCheat() {
        specialMode = !specialMode;
        velocityY = 0;
        fractionY = 0;
        setAirborne();
    }

    public void stopUsing() {
        specialMode = false;
        velocityY = 0;
        fractionY = 0;
    }

    /**
     * 1 jumps, 3 and 4 step sideways, 5 uses a touched object that answers it or else opens the
     * gadget menu. Returns whether the key did something.
     */
    public boolean handleKey(int key) {
        if (key == 5) {
            Vector objects = Level.instance.objects;
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = (GameObject) objects.elementAt(i);
                if (object.collidesWithPlayer() && object.isActivatedBy(key)) {
                    return true;
                }
            }
            GadgetMenu.instance.open = true;
            return true;
        }
        if (specialMode) {
            if (key == 1) {
                posY -= STEP;
            } else if (key == 2) {
                posY += STEP;
            } else if (key == 3) {
                posX += STEP;
            } else if (key == 4) {
                posX -= STEP;
            } else {
                return false;
            }
            return true;
        }
        if (key == 1 && onGround) {
            velocityY = -JUMP_SPEED;
            fractionY = 0;
            setAirborne();
            return true;
        }
        if (key == 3 || key == 4) {
            int x = (key == 3) ? posX + STEP : posX - STEP;
            if (Level.instance.solidAt(x - width / 2, posY - height, width, height)) {
                return false;
            }
            posX = x;
            return true;
        }
        return false;
    }

    public void update() {
        if (Scoreboard.instance.lives < 0) {
            // Dead: stays where it fell until the game is over
            return;
        }
        lastPosY = posY;
        if (specialMode) {
            return;
        }

        velocityY += GRAVITY;
        if (velocityY > MAX_FALL) {
            velocityY = MAX_FALL;
        }
        int quarters = fractionY + velocityY;
        int y = posY + quarters / speedUnit;
        fractionY = quarters % speedUnit;

        Level level = Level.instance;
        Vector solids = level.solids;
        Vector objects = level.objects;
        int left = posX - width / 2;
        setAirborne();

        if (y < posY) {
            // Rising: the head stops under solid ground
            for (int i = 0; i < solids.size(); i++) {
                int[] r = (int[]) solids.elementAt(i);
                int bottom = r[1] + r[3];
                if (r[4] != 0 && overlapsX(left, r[0], r[2]) && posY - height >= bottom && y - height < bottom) {
                    y = bottom + height;
                    velocityY = 0;
                    fractionY = 0;
                }
            }
        } else {
            // Falling or standing: land on the highest top the feet reach this frame
            int top = Integer.MAX_VALUE;
            for (int i = 0; i < solids.size(); i++) {
                int[] r = (int[]) solids.elementAt(i);
                if (r[4] != 0 && overlapsX(left, r[0], r[2]) && posY <= r[1] && y >= r[1] && r[1] < top) {
                    top = r[1];
                }
            }
            for (int i = 0; i < objects.size(); i++) {
                GameObject o = (GameObject) objects.elementAt(i);
                int oTop = o.posY - o.height;
                // A spring is not a floor: it launches whoever comes down through its pad
                if (!(o instanceof SpringGadget) && overlapsX(left, o.posX - o.width / 2, o.width)
                        && posY <= oTop && y >= oTop && oTop <= top) {
                    top = oTop;
                    standingOn = o;
                }
            }
            if (top != Integer.MAX_VALUE) {
                y = top;
                velocityY = 0;
                fractionY = 0;
                onGround = true;
            }
        }
        posY = y;

        for (int i = 0; i < objects.size(); i++) {
            if (objects.elementAt(i) instanceof SpringGadget) {
                ((SpringGadget) objects.elementAt(i)).launch();
            }
        }

        if (posY > level.bottom + FALL_MARGIN) {
            if (level.invincible) {
                placeAtStart();
            } else {
                GadgetMenu.instance.onDeath();
                Scoreboard.instance.loseLife();
            }
        }
    }

    private boolean overlapsX(int left, int x, int w) {
        return left < x + w && x < left + width;
    }

    public void paint(Graphics g) {
        g.setColor(0xD02020);
        g.fillRect(posX - width / 2 - Level.instance.scrollX, posY - height - Level.instance.scrollY, width, height);
    }
}
