package cb.mega.surf;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import robocode.Rules;

/**
 *	Moves the robot toward a destination point.
 */
public final class Movement {

	private Point2D.Double position;
	private TargetingRobot robot;
	private Rectangle2D.Double battlefieldBounds;

	/**
	 *	Create a new Movement object.
	 *
	 *	@param	robot	the outer Robot object
	 */
	public Movement(TargetingRobot robot) {
		this.robot = robot;
		this.position = new Point2D.Double(this.robot.getX(), this.robot.getY());
		// Insets the bounds by 18 on every side, half a robot's width, so that containment tests
		// are done on the robot's center.
		this.battlefieldBounds = new Rectangle2D.Double(EventDispatcher.BORDER_SIZE, EventDispatcher.BORDER_SIZE, this.robot.getBattleFieldWidth() - 2 * EventDispatcher.BORDER_SIZE, this.robot.getBattleFieldHeight() - 2 * EventDispatcher.BORDER_SIZE);
	}
		
	/**
	 *	Move to the specified Point2D in a fairly straight line.
	 *
	 *	@param	destination	a Point2D
	 */
	public final void moveTo(Point2D.Double destination) {
		double maximumVelocity;
		double projectedX, projectedY;
		double angle, distance;

		position = new Point2D.Double(robot.getX(), robot.getY());

		projectedX = destination.x - position.x;
		projectedY = destination.y - position.y;
		// atan2(dx, dy) gives a bearing with 0 along +y, increasing clockwise, matching robot
		// headings.
		angle = Math.atan2(projectedX, projectedY) - robot.getHeadingRadians();

		if (Math.hypot(projectedX, projectedY) > 1) {
			// Turning by tan(angle) while moving distance*cos(angle) backs the robot up when the
			// destination is behind it. Within 1 unit, no turn is set.
			robot.setTurnRightRadians(Math.tan(angle));
		}
		robot.setAhead(Math.hypot(projectedX, projectedY) * Math.cos(angle));

		// Starts one step above 8 because each loop below subtracts 0.5 before testing.
		maximumVelocity = 8.5;
		double turnRemaining = robot.getTurnRemainingRadians();
		double distanceRemaining = robot.getDistanceRemaining();
		// With no turn pending, 8.5 is passed on, and the engine caps speed at 8.
		if (turnRemaining != 0) {
			// slow down while the destination lies inside the turning circle
			do {
				maximumVelocity -= 0.5;
				double turnComplement = Math.PI / 2 - Rules.getTurnRateRadians(maximumVelocity);
				// This reduces to v / tan(turnRate). At v = 8 the rate is 4 degrees, so the radius
				// is about 114.4 and the distance about 134.7.
				double turnRadius = maximumVelocity / Math.tan(Math.PI / 2 - turnComplement);
				distance = 20 + Math.sqrt(maximumVelocity * maximumVelocity + turnRadius * turnRadius);
			} while (destination.distance(EventDispatcher.project(position, robot.getHeadingRadians() + Math.PI / 2 * Math.signum(robot.getTurnRemainingRadians()) * Math.signum(robot.getDistanceRemaining()), distance)) < distance && maximumVelocity >= 0);

			// Undoes the last step so the next loop's first decrement retries that speed.
			maximumVelocity += 0.5;
			double heading = robot.getHeadingRadians();
			// slow down while the stopping distance leaves the battlefield
			do {
				maximumVelocity -= 0.5;
				distance = 0;
				// Stopping distance at 2 per tick of braking. Speed 8 sums 7.5 + 5.5 + 3.5 + 1.5 -
				// 0.5 = 17.5.
				double pv = maximumVelocity + 1.5;
				do {
					pv -= 2;
					distance += pv;
				} while (pv > 0);
			} while (!battlefieldBounds.contains(EventDispatcher.project(position, heading, distance * Math.signum(distanceRemaining))) && maximumVelocity > 0);
		}

		robot.setMaxVelocity(maximumVelocity);
	}
	
}
