/**
 * Camera runs shown before a level starts. No level has any, so count stays 0 and every level
 * opens with its intro message instead.
 */
public class IntroCamera {
    public static int count;
}
