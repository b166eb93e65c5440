package cb.mega.surf;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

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
		Wave.refresh(refreshed);
		enemy.stats.add(new double[] { 0.5, 0.5, 0.5, 5 }, Double.valueOf(-0.5));
		Wave.refresh(refreshed);

		Wave fresh = wave(enemy, features);
		Wave.refresh(fresh);
		assertArrayEquals(fresh.danger, refreshed.danger, 1e-9);
	}
}
