/*
 * Holds one firing situation's position, features and a 141-slot guess-factor histogram. fillBins
 * builds the histogram from the nearest samples stored in stats.
 */
package cb.mega.surf;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

final class GuessFactorBins
{
	Point2D.Double position = new Point2D.Double();
	double bearing;
	double distance;
	long time;
	double[] features;
	double[] bins = new double[141];
	int[] counts = new int[bins.length];
	int index;
	EnemyInfo stats;

	GuessFactorBins(WaveGun outer) {}

	// Spreads each neighbour's weight over the bins around its guess factor; flat when there is no data.
	void fillBins()
	{
		List list = stats.stats.nearest(features, 50, false);
		Iterator iterator = list.iterator();
		while (iterator.hasNext())
		{
			Sample neighbor = (Sample) iterator.next();
			int bin = WaveSurfer.binIndex(((Double) neighbor.value).doubleValue());
			// Closer neighbours weigh more: distance 0 gives weight 1, distance 1 gives 0.5.
			double weight = 1.0 / (1.0 + neighbor.distance);
			// Adds a bell-shaped bump per neighbour, so bins 3 away get half the peak and bins 6
			// away a fifth. Values are only added, never cleared.
			for (int i = 0; i < 141; i++)
				bins[i] += weight / (Math.pow((bin - i) / 3.0, 2.0) + 1.0);
		}

		if (list.isEmpty())
		{
			for (int i = 0; i < 141; i++)
				bins[i] = 1.0;
		}
	}

}
