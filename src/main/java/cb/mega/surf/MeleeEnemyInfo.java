/*
 * Per-opponent record that Surfer fills from scans and death events.
 */
package cb.mega.surf;

import java.awt.geom.Point2D;

final class MeleeEnemyInfo
{
	boolean alive;
	double energy;
	Point2D.Double position;

	Surfer owner;

	MeleeEnemyInfo(Surfer owner) { this.owner = owner; }
}
