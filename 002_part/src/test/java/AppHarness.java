import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the real App once per test JVM, the way the emulator's headless start does, and stops
 * its frame loop so each test steps frames itself.
 */
public class AppHarness {
    /**
     * App.mode as the start left it, before any test ran.
     */
    public static int modeAtStart;

    public static App start() {
        if (App.instance == null) {
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "320", "240", "App"});
            modeAtStart = App.mode;
        }
        App.instance.pauseApp();
        return App.instance;
    }

    /**
     * A Graphics over an offscreen image of the screen's size, for paint calls.
     */
    public static Graphics screen() {
        return Image.createImage(App.screenWidth, App.screenHeight).getGraphics();
    }

    public static void steps(int n) {
        for (int i = 0; i < n; i++) {
            App.instance.step();
        }
    }
}
