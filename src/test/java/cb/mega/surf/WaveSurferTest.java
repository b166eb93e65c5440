/*
 * Checks that Wave.refresh recomputes a wave's danger from the enemy's stats rather than building
 * on the last result, and that WaveSurfer turns only shot-sized energy drops into waves. It also
 * checks that a hit by the enemy's bullet removes the wave and logs one sample. The private
 * enemies map is read by reflection to reach each enemy's waves and stats.
 */
package cb.mega.surf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;

public class WaveSurferTest {

	private static Wave wave(EnemyInfo enemy, double[] features) {
		Wave w = new Wave(null);
		w.enemy = enemy;
		w.features = features;
		return w;
	}

	@Test
	public void refreshComputesTheDangerAfresh() {
		EnemyInfo enemy = new EnemyInfo(null);
		double[] features = { 0.5, 0.5, 0.5, 5 };
		Wave refreshed = wave(enemy, features);
		// Refreshing before and after a sample is added must equal a single refresh done after it.
		Wave.refresh(refreshed);
		enemy.stats.add(new double[] { 0.5, 0.5, 0.5, 5 }, Double.valueOf(-0.5));
		Wave.refresh(refreshed);

		Wave fresh = wave(enemy, features);
		Wave.refresh(fresh);
		assertArrayEquals(fresh.danger, refreshed.danger, 1e-9);
	}

	@Test
	public void aShotsEnergyDropMakesAWaveThatAHitLogs() throws Exception {
		FakePeer peer = new FakePeer();
		peer.put("getX", 400.0);
		peer.put("getY", 100.0);
		peer.put("getTime", 10L);
		WaveSurfer surfer = new WaveSurfer(peer.robot);
		surfer.onStatus(null);
		// The drops are 0, 2, 0.05 and 4.95.
		for (double energy : new double[] { 100, 100, 98, 97.95, 93 }) {
			surfer.onScannedRobot(new ScannedRobotEvent("a", energy, 0, 400, 0, 0));
		}
		Field enemies = WaveSurfer.class.getDeclaredField("enemies");
		enemies.setAccessible(true);
		EnemyInfo enemy = (EnemyInfo) ((Map) enemies.get(surfer)).get("a");
		// Only the drop of 2 was a shot: 0.05 is too small, 4.95 too large
		assertEquals(1, enemy.waves.size());
		assertEquals(Rules.getBulletSpeed(2), ((Wave) enemy.waves.get(0)).bulletSpeed, 0);

		// Its bullet hits us as the wave, 29 ticks out at 14, reaches us 400 away
		peer.put("getTime", 38L);
		surfer.onStatus(null);
		// The hit must remove the wave and add exactly one sample to the stats.
		int samples = enemy.stats.size();
		// A power-2 bullet from "a", hitting at our own position of (400, 100).
		surfer.onHitByBullet(new HitByBulletEvent(0, new Bullet(Math.PI, 400, 100, 2, "a", null, false, 1)));
		assertEquals(0, enemy.waves.size());
		assertEquals(samples + 1, enemy.stats.size());
	}
}
