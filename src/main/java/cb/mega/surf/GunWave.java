package cb.mega.surf;

import java.awt.geom.Point2D;

/**
 * Wave entity holding respective initial physical states.
 */
final class GunWave {

	/** Tick time of emission */
	long fireTime;

	/** Direction of target */
	int direction;

	/** Position of emission */
	Point2D.Double origin;

	/** Absolute bearing to the target at emission */
	double heading;

	/** Max escape angle to the right */
	double maxAngleRight;

	/** Max escape angle to the left */
	double maxAngleLeft;

	/** Bullet speed */
	double bulletSpeed;

	/** Feature vector to save the state */
	double[] features;
}
