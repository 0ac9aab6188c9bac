/**
 * Values both parts read: the screen size (set by App from its canvas) and the last level.
 */
public class Config {
    /**
     * Index of the last level in Game.levelOrder.
     */
    public static final int finalLevel = 14;

    public static int width;
    public static int height;
}
