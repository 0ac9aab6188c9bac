/**
 * The gadget the player has placed, at most one at a time.
 */
public class Selection {
    public static Selection instance = new Selection();

    public GameObject gadget;

    /**
     * Places g in the level, taking any earlier gadget apart first.
     */
    public void place(GameObject g) {
        if (gadget != null) {
            takeApart();
        }
        gadget = g;
        Level.instance.objects.addElement(g);
    }

    /**
     * Whether the placed gadget can be taken apart: the player touches it. With doIt, it is.
     */
    public boolean decompile(boolean doIt) {
        if (gadget == null || !gadget.collidesWithPlayer()) {
            return false;
        }
        if (doIt) {
            takeApart();
        }
        return true;
    }

    private void takeApart() {
        Level.instance.objects.removeElement(gadget);
        gadget.onDeactivate();
        gadget = null;
    }

    /**
     * Whether the player's box meets the box centred on x with its bottom at y.
     */
    public boolean intersects(int x, int y, int w, int h) {
        Player player = Player.instance;
        int left = player.posX - player.width / 2;
        return left < x + w / 2 && x - w / 2 < left + player.width
                && player.posY - player.height < y && y - h < player.posY;
    }
}
