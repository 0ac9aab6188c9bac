import javax.microedition.lcdui.Graphics;

/**
 * A thing placed in a level, at posX (its centre) and posY (its bottom). A plain object is a
 * platform the player can stand on; gadgets override what they do differently.
 */
public class GameObject {
    public int type;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public GameObject(int type, int posX, int posY) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Called by Level.start for every object.
     */
    public void onStart() {
    }

    public void resetAnimation() {
    }

    /**
     * Called when the object is taken out of the level.
     */
    public void onDeactivate() {
    }

    public boolean collidesWithPlayer() {
        return Selection.instance.intersects(posX, posY, width, height);
    }

    /**
     * Whether the player's action op (fire is 5) works this object; a plain object never answers.
     */
    public boolean isActivatedBy(int op) {
        return false;
    }

    public void paint(Graphics g) {
        // Pistons (types 3, 9 and 11, which have their own music) in grey, the rest in wood
        g.setColor((type == 3 || type == 9 || type == 11) ? 0x8090A0 : 0xA07040);
        g.fillRect(posX - width / 2 - Level.instance.scrollX, posY - height - Level.instance.scrollY, width, height);
    }

    public void releaseImages() {
    }
}
