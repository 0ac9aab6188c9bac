/*
 * Checks the 001 world's rules by building racers, walls, a lift, a launcher and a vehicle
 * directly, outside App's frame loop. Walls and platforms act on the racers last handed to their
 * static setters, so each test registers its own racers first. Platform tests also set a
 * GameScreen as the view, with its camera on the platform. Each loop calls racer.update before the
 * wall or platform step, in the same order GameScreen.update uses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the 001 screen rests on, with the 001 classes built directly around one racer.
 */
public class WorldRulesTest {

	private static Racer alone(Racer racer) {
		Vector racers = new Vector();
		racers.addElement(racer);
		BarrierWall.setBarriers(racers);
		Jumper.setRiders(racers);
		VehicleController.setPlayers(racers);
		return racer;
	}

	// a view with its camera on x, where platforms are stepped
	private static GameScreen view(int x) {
		GameScreen view = new GameScreen();
		view.cameraX = x;
		Jumper.setView(view);
		VehicleController.setWorld(view);
		return view;
	}

	@Test
	public void wallHoldsARacerOnItsTopEdgeAndNotBesideIt() {
		Racer on = new Racer(50, -30, 200);
		// The wall spans x 0..100, so this racer at 150 only falls.
		Racer beside = new Racer(150, -30, 200);
		Vector racers = new Vector();
		racers.addElement(on);
		racers.addElement(beside);
		BarrierWall.setBarriers(racers);
		BarrierWall wall = new BarrierWall(0, 0, 100, 20, 0);
		for (int i = 0; i < 60; i++) {
			on.update();
			beside.update();
			wall.collide();
		}
		// After 60 updates the wall holds the first centre within 2 pixels of y 0, while the other
		// has fallen past 40.
		assertTrue(Math.abs(on.posY) < 2 << 12);
		assertTrue(beside.posY > 40 << 12);
	}

	@Test
	public void brakingRacerDoesNotBoardTheLift() {
		view(100);
		Racer racer = alone(new Racer(70, 0, 200));
		Jumper lift = new Jumper(100, 0, -100);
		// Braking on the first update keeps the racer off the lift, so its state stays 0.
		racer.braking = true;
		racer.update();
		lift.update(50, 0);
		assertEquals(0, racer.getState());
		racer.braking = false;
		racer.update();
		lift.update(50, 0);
		assertEquals(6, racer.getState());
		// on the lift's top, 50 above its ground, by the wheel's radius
		assertEquals(-60 << 12, racer.posY);
	}

	@Test
	public void launcherReleasesUpwardsAt15000ForDt35() {
		view(100);
		Racer racer = alone(new Racer(100, 0, 500));
		VehicleController launcher = new VehicleController(100, 0);
		boolean rode = false;
		// Ends right after the launcher frees a racer that rode it, before another update adds
		// gravity, which is why velY can be exactly -15000.
		for (int i = 0; i < 400 && !(rode && racer.getState() == 0); i++) {
			racer.update();
			launcher.step(35, 0);
			rode |= racer.getState() == 6;
		}
		assertTrue(rode);
		assertEquals(0, racer.getState());
		assertEquals(-15000, racer.velY);
		assertTrue(racer.posY <= -210 << 12);
		assertTrue(racer.visible);
		// falling back onto it, the racer rides again, and the launcher waits again before rising
		for (int i = 0; i < 400 && racer.getState() != 6; i++) {
			racer.update();
			launcher.step(35, 0);
		}
		int boarded = racer.posY;
		// 40 steps of 35 ms: the racer stays pinned at its boarding height while the launcher
		// waits.
		for (int i = 0; i < 40; i++) {
			racer.update();
			launcher.step(35, 0);
		}
		assertEquals(6, racer.getState());
		assertEquals(boarded, racer.posY);
	}

	@Test
	public void waitingVehicleSwings() {
		// started at 320 wide: screens under 240 show a prerendered frame instead of the tables
		AppHarness.start();
		Vehicle vehicle = new Vehicle(0, 0);
		int[] before = drawn(vehicle);
		vehicle.advance(512);
		assertFalse(java.util.Arrays.equals(before, drawn(vehicle)));
	}

	private static int[] drawn(Renderable item) {
		Image image = Image.createImage(240, 240);
		// With the camera at 0,-20, the vehicle at 0,0 lands at 160,140, inside the 240-pixel
		// image.
		item.draw(image.getGraphics(), 0, -20, 0);
		int[] rgb = new int[240 * 240];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 240);
		return rgb;
	}

	@Test
	public void trigTablesTakeNegativeAngles() {
		assertEquals(4096, TrigTables.sinRaw(64));
		// -64 & 255 is 192, three quarters of a turn, whose sine is -4096.
		assertEquals(-4096, TrigTables.sinRaw(-64));
		assertEquals(-TrigTables.sinRaw(32), TrigTables.sin(-32));
		assertEquals(-4096, TrigTables.cosRaw(-128));
		assertEquals(TrigTables.cos(5), TrigTables.cos(5 - 256));
	}
}
