package cb.mega.surf;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 *	A store of various pieces of data describing an enemy fire wave.
 */
final class Wave {

	EnemyInfo enemy;
	Point2D.Double origin = new Point2D.Double();
	double lateralDistance, advancingDistance;
	long fireTime;
	double bulletSpeed, heading;
	int direction;
	int waveCount;
	//used when comparing waves by feature
	double[] features;
	
	//weight per guess factor bin
	double[] danger = new double[141];
	int[] blocked = new int[141];

	Wave(WaveSurfer parent) {}

	/**
	 *	Sets the bin weights afresh to a bump around the bin of each of the 50 nearest
	 *	stored samples, weighted by closeness. Without samples, every weight becomes 1.
	 */
	static void refresh(Wave wave) {
		Arrays.fill(wave.danger, 0);
		List samples = wave.enemy.stats.nearest(wave.features, 50, false);
		for (Iterator iterator = samples.iterator(); iterator.hasNext();) {
			Sample sample = (Sample) iterator.next();
			// Stored sample values must be Doubles, or this cast fails.
			int bin = WaveSurfer.binIndex(((Double) sample.value).doubleValue());
			// A sample at distance 0 weighs 1 and one at distance 1 weighs 0.5. The bump then
			// halves 3 bins away and falls to a fifth 6 bins away.
			double weight = 1.0 / (1.0 + sample.distance);
			for (int i = 0; i < 141; i++) {
				wave.danger[i] += weight / (Math.pow((bin - i) / 3.0, 2.0) + 1.0);
			}
		}
		// With no samples, every bin gets the same weight of 1.
		if (samples.isEmpty()) {
			for (int i = 0; i < 141; i++) {
				wave.danger[i] = 1.0;
			}
		}
	}
	
}
