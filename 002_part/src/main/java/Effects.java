/**
 * Effects running in a level. None outlasts its level, so reset has nothing to clear.
 */
public class Effects {
    public static Effects instance = new Effects();

    public void reset() {
    }
}
