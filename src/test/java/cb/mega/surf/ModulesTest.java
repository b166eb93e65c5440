/*
 * Drives each module directly, with a FakePeer answering the robot's calls and recording its
 * orders. The tests cover SurfingModule switching between its melee and per-opponent movement,
 * shot detection in EnemyTracker, ShadowTracker dropping spent bullets, RadarModule's lock and
 * spin, WaveGun's lead and EventDispatcher's delivery order.
 */
package cb.mega.surf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class ModulesTest {

	private static ScannedRobotEvent scan(String name, double energy) {
		// Arguments are name, energy, bearing, distance, heading and velocity: a still robot dead
		// ahead, 400 away.
		return new ScannedRobotEvent(name, energy, 0, 400, 0, 0);
	}

	/** Executes the module, checks that exactly one movement gave orders, and returns its maximum velocity. */
	private static Object execute(Listener module, FakePeer peer) {
		// Clearing the log makes the count below see only this execute's calls.
		peer.calls.clear();
		module.execute();
		// Exactly one setMaxVelocity shows that a single movement gave orders this turn.
		assertEquals(peer.calls.toString(), 1, Collections.frequency(peer.calls, "setMaxVelocity"));
		return peer.get("setMaxVelocity");
	}

	@Test
	public void surfingModuleRunsThePrimaryInMeleeAndOnlyTheScannedTargetsSurferWithOneLeft() {
		FakePeer peer = new FakePeer();
		peer.put("getX", 400.0);
		peer.put("getY", 100.0);
		peer.put("getTime", 10L);
		// Two opponents left means melee, so the primary Surfer should drive.
		peer.put("getOthers", 2);
		SurfingModule module = new SurfingModule(peer.robot);
		module.onStatus(null);
		module.onScannedRobot(scan("a", 100));
		module.onScannedRobot(scan("b", 100));
		module.onScannedRobot(scan("c", 100));
		// The melee Surfer drives to a point through Movement, at full speed while not turning
		assertEquals(8.5, execute(module, peer));

		peer.put("getOthers", 1);
		module.onScannedRobot(scan("a", 100));
		module.onScannedRobot(scan("a", 100));
		// The third scan drops "a" from 100 to 98, which counts as a shot.
		module.onScannedRobot(scan("a", 98));
		// The WaveSurfer of "a" surfs the wave of its 2-power shot
		assertNotEquals(8.5, execute(module, peer));
		assertEquals(100.0, Math.abs((Double) peer.get("setMove")), 0);

		// Back to two opponents: the primary drives again at full speed.
		peer.put("getOthers", 2);
		module.onScannedRobot(scan("a", 98));
		assertEquals(8.5, execute(module, peer));

		// One left again, scanned as "b": its WaveSurfer, which has seen no shot, runs instead of that of "a"
		peer.put("getOthers", 1);
		module.onScannedRobot(scan("b", 100));
		assertEquals(8.5, execute(module, peer));
	}

	@Test
	public void enemyTrackerAnnouncesAShotOnAnEnergyDropButNotOnOurHit() {
		FakePeer peer = new FakePeer();
		peer.put("getTime", 20L);
		// The test expects robot.onBulletEvent to reach this registered proxy, which stores the
		// FireEvent under "onBulletEvent".
		TargetingRobot.registerListener(peer.proxy(Listener.class));
		EnemyTracker tracker = new EnemyTracker(peer.robot);
		tracker.onScannedRobot(scan("a", 100));
		// Our hit lowers the stored energy to 96, so the next scan at 96 shows no drop and
		// announces nothing.
		tracker.onBulletHit(new BulletHitEvent("a", 96, null));
		tracker.onScannedRobot(scan("a", 96));
		assertNull(peer.get("onBulletEvent"));

		// A drop of 1.5 lies between 0.09 and 3.01, and the shot is dated one tick before the
		// scan: 20 − 1 = 19.
		tracker.onScannedRobot(scan("a", 94.5));
		FireEvent fire = (FireEvent) peer.get("onBulletEvent");
		assertEquals(1.5, fire.getPower(), 1e-9);
		assertEquals(19, fire.getTime());
	}

	@Test
	public void shadowTrackerDropsASpentBullet() {
		ShadowTracker tracker = new ShadowTracker(new FakePeer().robot);
		// Two bullets at (10, 10) and (20, 20), the first active and the second not.
		tracker.onBulletFired(new BulletFiredEvent(new Bullet(0, 10, 10, 3, "me", null, true, 1), 5));
		tracker.onBulletFired(new BulletFiredEvent(new Bullet(0, 20, 20, 3, "me", null, false, 2), 5));
		tracker.onStatus(null);
		BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		tracker.onPaint(image.createGraphics());
		// The live bullet's line, from its fire point to itself, paints white at (10, 10); the
		// spent one was removed, so (20, 20) stays black.
		assertNotEquals(0, image.getRGB(10, 10) & 0xFFFFFF);
		assertEquals(0, image.getRGB(20, 20) & 0xFFFFFF);
	}

	@Test
	public void radarLocksOnTheLastOpponentAndSpinsAmongSeveral() {
		FakePeer peer = new FakePeer();
		peer.put("getOthers", 1);
		peer.put("getRadarHeading", 0.2);
		peer.put("getRadarTurnRemaining", 0.6);
		RadarModule radar = new RadarModule(peer.robot);
		// Heading 0 plus bearing 0.5 gives 0.5; minus radar 0.2 is 0.3, doubled to 0.6.
		radar.onScannedRobot(new ScannedRobotEvent("a", 100, 0.5, 400, 0, 0));
		// 0.6 of turn still remains, so execute must not replace the lock with a spin.
		radar.execute();
		assertEquals(0.6, (Double) peer.get("setTurnRadar"), 1e-9);

		peer.put("getOthers", 3);
		peer.put("getRadarTurnRemaining", 0.0);
		peer.remove("setTurnRadar");
		// With three opponents the scan sets no lock, and a zero remaining turn lets execute start
		// the infinite spin.
		radar.onScannedRobot(new ScannedRobotEvent("a", 100, 0.5, 400, 0, 0));
		assertNull(peer.get("setTurnRadar"));
		radar.execute();
		assertEquals(Double.POSITIVE_INFINITY, peer.get("setTurnRadar"));
	}

	@Test
	public void waveGunLeadsToTheSideTheTargetMovedTo() {
		FakePeer peer = new FakePeer();
		peer.put("getX", 400.0);
		peer.put("getY", 300.0);
		WaveGun gun = new WaveGun(peer.robot);
		gun.onStatus(null);
		// A target 200 north drives east, and the virtual wave breaks on it 0.5 to our right
		gun.onScannedRobot(new ScannedRobotEvent("a", 100, 0, 200, Math.PI / 2, 8));
		// Ten ticks pass between the two scans.
		peer.put("getTime", 20L);
		gun.onStatus(null);
		gun.onScannedRobot(new ScannedRobotEvent("a", 100, 0.5, 210, Math.PI / 2, 8));
		gun.execute();
		// Positive is a right turn, past the 0.5 offset of the target itself.
		assertTrue((Double) peer.get("setTurnGun") > 0.5);
	}

	@Test
	public void dispatcherHandsEveryEventToEveryListenerInRegistrationOrder() throws Exception {
		List<String> log = new ArrayList<String>();
		Listener a = new FakePeer(log, "a.").proxy(Listener.class);
		Listener b = new FakePeer(log, "b.").proxy(Listener.class);
		EventDispatcher dispatcher = new EventDispatcher();
		// a is added twice, yet every call below must reach it once, before b.
		dispatcher.addListener(a);
		dispatcher.addListener(b);
		dispatcher.addListener(a);
		for (Method m : Listener.class.getMethods()) {
			log.clear();
			// Each Listener method gets 1 for an int parameter and null otherwise.
			m.invoke(dispatcher, m.getParameterTypes().length == 0 ? new Object[0]
					: new Object[] { m.getParameterTypes()[0] == int.class ? (Object) 1 : null });
			assertEquals(Arrays.asList("a." + m.getName(), "b." + m.getName()), log);
		}

		// After removal only b hears execute and onPaint.
		dispatcher.removeListener(a);
		log.clear();
		dispatcher.execute();
		dispatcher.onPaint(null);
		assertEquals(Arrays.asList("b.execute", "b.onPaint"), log);
	}
}
