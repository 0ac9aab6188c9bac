import java.util.Vector;

/**
 * The level's switches, each opening and closing its gate.
 */
public class Switches {
    public static Switches instance = new Switches();

    // {{x, y}, gate}: the gate is {x, y, w, h, closed}, also one of Level.solids
    public Vector list = new Vector();

    /**
     * With the player at a switch, true; with doIt the switch's gate opens or closes.
     */
    public boolean activate(boolean doIt) {
        Player player = Player.instance;
        for (int i = 0; i < list.size(); i++) {
            int[][] s = (int[][]) list.elementAt(i);
            if (Math.abs(player.posX - s[0][0]) <= 8 && Math.abs(player.posY - s[0][1]) <= 4) {
                if (doIt) {
                    s[1][4] = 1 - s[1][4];
                }
                return true;
            }
        }
        return false;
    }
}
