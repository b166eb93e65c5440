/*
 * Holds one enemy's tracked state: energy, position, lateral-velocity and heading histories, live
 * waves, and a danger table seeded with starter entries.
 */
package cb.mega.surf;

import java.awt.geom.Point2D;
import java.util.ArrayList;

final class EnemyInfo
{
	public long waveCount = 0;
	boolean active;
	double energy;
	Point2D.Double position;
	ArrayList waves;
	ArrayList velocities;
	ArrayList headings;
	DangerTable stats;

	EnemyInfo(WaveSurfer parent)
	{
		this.position = new Point2D.Double();
		this.waves = new ArrayList();
		this.velocities = new ArrayList();
		this.headings = new ArrayList();
		stats = new DangerTable(4, 5000);

		// Nine seed keys, speed feature 0 to 2 in 0.25 steps, each stored with values 0 and i/8.
		for(double i = 0; i <= 8; i++)
		{
			double[] key = new double[4];
			key[0] = i * 2 * 0.125;
			key[1] = 0;
			key[2] = 0;
			key[3] = 20;
			stats.add(key, Double.valueOf(0));
			stats.add(key, Double.valueOf(i/8));
		}
	}
}
