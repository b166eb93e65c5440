package cb.mega.surf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.ScannedRobotEvent;

public class ModulesTest {

	private static ScannedRobotEvent scan(String name, double energy) {
		return new ScannedRobotEvent(name, energy, 0, 400, 0, 0);
	}

	@Test
	public void surfingModuleSwitchesToThePerTargetSurferWithOneOpponentLeft() {
		FakePeer peer = new FakePeer();
		peer.put("getX", 400.0);
		peer.put("getY", 100.0);
		peer.put("getTime", 10L);
		peer.put("getOthers", 2);
		SurfingModule module = new SurfingModule(peer.robot);
		module.onStatus(null);
		module.onScannedRobot(scan("a", 100));
		module.execute();
		// The melee Surfer drives to a point through Movement, at full speed while not turning
		assertEquals(8.5, peer.get("setMaxVelocity"));

		peer.put("getOthers", 1);
		module.onScannedRobot(scan("a", 100));
		module.onScannedRobot(scan("a", 100));
		module.onScannedRobot(scan("a", 98));
		peer.remove("setMaxVelocity");
		module.execute();
		// The WaveSurfer of "a" surfs the wave of its 2-power shot
		assertEquals(100.0, Math.abs((Double) peer.get("setMove")), 0);
		assertNotEquals(8.5, peer.get("setMaxVelocity"));

		peer.put("getOthers", 2);
		module.onScannedRobot(scan("a", 98));
		module.execute();
		assertEquals(8.5, peer.get("setMaxVelocity"));
	}

	@Test
	public void enemyTrackerAnnouncesAShotOnAnEnergyDropButNotOnOurHit() {
		FakePeer peer = new FakePeer();
		peer.put("getTime", 20L);
		TargetingRobot.registerListener(peer.proxy(Listener.class));
		EnemyTracker tracker = new EnemyTracker(peer.robot);
		tracker.onScannedRobot(scan("a", 100));
		tracker.onBulletHit(new BulletHitEvent("a", 96, null));
		tracker.onScannedRobot(scan("a", 96));
		assertNull(peer.get("onBulletEvent"));

		tracker.onScannedRobot(scan("a", 94.5));
		FireEvent fire = (FireEvent) peer.get("onBulletEvent");
		assertEquals(1.5, fire.getPower(), 1e-9);
		assertEquals(19, fire.getTime());
	}

	@Test
	public void shadowTrackerDropsASpentBullet() {
		ShadowTracker tracker = new ShadowTracker(new FakePeer().robot);
		tracker.onBulletFired(new BulletFiredEvent(new Bullet(0, 10, 10, 3, "me", null, true, 1), 5));
		tracker.onBulletFired(new BulletFiredEvent(new Bullet(0, 20, 20, 3, "me", null, false, 2), 5));
		tracker.onStatus(null);
		BufferedImage image = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		tracker.onPaint(image.createGraphics());
		assertNotEquals(0, image.getRGB(10, 10) & 0xFFFFFF);
		assertEquals(0, image.getRGB(20, 20) & 0xFFFFFF);
	}
}
