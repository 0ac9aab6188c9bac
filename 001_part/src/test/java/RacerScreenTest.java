import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The 001 screen as App runs it: opened as the menu opens it, stepped and keyed through App.
 */
public class RacerScreenTest {
	private static final int SKY = 0x9FC7E8;
	private GameScreen screen;

	@Before
	public void open() {
		AppHarness.start();
		// as App's menu opens it, under App's lock so no paint sees it half built
		synchronized (App.instance) {
			App.mode = 3;
			App.instance.racerScreen.init();
		}
		screen = App.instance.racerScreen;
	}

	// skips the opening sequence, so play starts
	private void play() {
		App.instance.press(5);
		AppHarness.steps(1);
	}

	// the colour painted at a screen point
	private int pixel(int x, int y) {
		Image image = Image.createImage(App.screenWidth, App.screenHeight);
		screen.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	// the colour at a world point, the camera point being drawn at 160,120
	private int at(int x, int y) {
		return pixel(x - screen.cameraX + 160, y - screen.cameraY + 120);
	}

	private void keys(int key, int times) {
		for (int i = 0; i < times; i++)
			App.instance.press(key);
	}

	// onto the lift and up to its top, braking off there onto the ledge
	private void rideLift() {
		play();
		keys(3, 2);
		AppHarness.steps(130);
		App.instance.press(2);
		AppHarness.steps(20);
	}

	// from the ledge onto the launcher, which throws the racer onto the upper ledge
	private void rideLauncher() {
		rideLift();
		keys(3, 4);
		AppHarness.steps(230);
	}

	@Test
	public void openingSequencePlaysUntilSkipped() {
		AppHarness.steps(10);
		assertEquals(0x354E4B, pixel(1, 1));
		assertEquals(-20, screen.cameraY);
		play();
		assertEquals(SKY, pixel(1, 1));
		AppHarness.steps(5);
		assertTrue(screen.cameraY > -20);
		// unskipped, all four stages run (5900 + 11051 + 12375 + 13295 ms) before play
		open();
		AppHarness.steps(850);
		assertTrue(pixel(1, 1) != SKY);
		AppHarness.steps(10);
		assertEquals(SKY, pixel(1, 1));
	}

	@Test
	public void racerDrivesOnTheGroundAndBrakes() {
		play();
		keys(3, 2);
		AppHarness.steps(40);
		// 40 spin at full grip is 2.5 pixels an update
		assertEquals(120, screen.cameraX);
		assertTrue(Math.abs(screen.cameraY) <= 2);
		App.instance.press(2);
		AppHarness.steps(20);
		int x = screen.cameraX;
		AppHarness.steps(20);
		assertEquals(x, screen.cameraX);
		assertTrue(Math.abs(screen.cameraY) <= 2);
	}

	@Test
	public void liftBoardsWaitsRisesAndSinksOnceBraked() {
		play();
		keys(3, 2);
		AppHarness.steps(62);
		assertEquals(-60, screen.cameraY);
		AppHarness.steps(28);
		assertEquals(-60, screen.cameraY);
		AppHarness.steps(20);
		assertEquals(-110, screen.cameraY);
		// the raised lift's body fills this point; the lift at rest does not
		assertEquals(0xE51A5A, at(190, -70));
		AppHarness.steps(20);
		assertEquals(-110, screen.cameraY);
		App.instance.press(2);
		AppHarness.steps(20);
		assertTrue(Math.abs(screen.cameraY + 108) <= 2);
		assertEquals(SKY, at(190, -70));
	}

	@Test
	public void launcherCarriesHoldsRisesAndLaunches() {
		rideLift();
		keys(3, 4);
		AppHarness.steps(80);
		// boarded and hidden inside the launcher
		assertEquals(-168, screen.cameraY);
		AppHarness.steps(40);
		assertTrue(screen.cameraY < -168 && screen.cameraY > -218);
		AppHarness.steps(20);
		assertEquals(-218, screen.cameraY);
		AppHarness.steps(20);
		assertEquals(-218, screen.cameraY);
		// rises further, lets go and flies above its release point
		int top = 0;
		for (int i = 0; i < 30; i++) {
			AppHarness.steps(1);
			top = Math.min(top, screen.cameraY);
		}
		assertTrue(top < -380);
		AppHarness.steps(30);
		assertTrue(Math.abs(screen.cameraY + 358) <= 3);
	}

	@Test
	public void pickupIsCountedOnceAndMovesAway() {
		play();
		keys(3, 2);
		AppHarness.steps(20);
		assertEquals(0, screen.pickups);
		AppHarness.steps(20);
		assertEquals(1, screen.pickups);
		keys(4, 4);
		AppHarness.steps(40);
		assertTrue(screen.cameraX < 60);
		assertEquals(1, screen.pickups);
	}

	@Test
	public void touchedMarkerBrightens() {
		play();
		keys(3, 2);
		// the ground's marker at 140 (box 132..148), seen from 125 and then from 165
		AppHarness.steps(42);
		assertEquals(0x803030, at(137, 0));
		AppHarness.steps(16);
		assertEquals(0xC04848, at(137, 0));
	}

	@Test
	public void vehicleLeavesWithTheRacerThenClosingSequenceThenMenu() {
		rideLauncher();
		keys(3, 3);
		AppHarness.steps(60);
		assertEquals(3, App.mode);
		assertEquals(SKY, pixel(1, 1));
		AppHarness.steps(20);
		assertEquals(0x354E4B, pixel(1, 1));
		AppHarness.steps(200);
		assertEquals(3, App.mode);
		AppHarness.steps(30);
		assertEquals(1, App.mode);
	}

	@Test
	public void racerLostBelowTheWorldStartsAgain() {
		play();
		keys(4, 2);
		AppHarness.steps(200);
		assertEquals(20, screen.cameraX);
		assertTrue(Math.abs(screen.cameraY) <= 2);
	}

	@Test
	public void backKeyLeavesToTheMenuAndTheScreenOpensAgain() {
		play();
		App.instance.press(10);
		assertEquals(1, App.mode);
		AppHarness.steps(1);
		open();
		play();
		AppHarness.steps(5);
		assertEquals(SKY, pixel(1, 1));
	}
}
