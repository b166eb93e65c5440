package cb.mega.surf;

import static cb.mega.surf.EventDispatcher.angleTo;
import static cb.mega.surf.EventDispatcher.clamp;
import static cb.mega.surf.EventDispatcher.project;
import static robocode.util.Utils.normalRelativeAngle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.WinEvent;

/**
 * Segmentation-learning gun for bullet targeting.
 */
public final class WaveGun implements Listener {

	/** The robot instance */
	private TargetingRobot robot;

	/** Position of the target */
	private Point2D.Double targetPos;

	/** Our current position */
	private Point2D.Double myPos;

	/** The battle field arena */
	private Rectangle2D.Double field;

	/** Heading of the target */
	private double enemyHeading;

	/** Current velocity of the target */
	private double enemyVelocity;

	/** Change of velocity of the target */
	private double velocityChange;

	/** Ticks since the target last slowed down or reversed */
	private double timeSinceDirChange;

	/** Lateral velocity of the target */
	private double lateralVelocity;

	/** Advancing velocity of the target */
	private double advancingVelocity;

	/** Distance to the target */
	private double distance;

	/** Distance from the target to the wall ahead along its heading */
	private double maxEscapeRight;

	/** Distance from the target to the wall behind along its heading */
	private double maxEscapeLeft;

	/** Number of bullets fired */
	private int shotCount;

	/** Lateral movement direction of the target */
	private int direction;

	/** Sign of the target's velocity */
	private int velocitySign;

	/** Waves travelling towards the target */
	private ArrayList waves;

	/** Time of the last scan */
	private long lastTime;

	/** Danger graph */
	private DangerTable kdTree;

	/**
	 * Default constructor.
	 * 
	 * @param robot the robot
	 */
	public WaveGun(TargetingRobot robot) {
		// Construct environment
		this.robot = robot;
		this.targetPos = new Point2D.Double();
		this.myPos = new Point2D.Double();
		// The field is shrunk by 18 on each side, so contains() tests whether a robot centre can
		// stand at a point.
		this.field = new Rectangle2D.Double(EventDispatcher.BORDER_SIZE, EventDispatcher.BORDER_SIZE, robot.getBattleFieldWidth() - 2 * EventDispatcher.BORDER_SIZE,
				robot.getBattleFieldHeight() - 2 * EventDispatcher.BORDER_SIZE);

		// Construct initial values
		this.direction = 1;
		this.velocitySign = 1;
		this.waves = new ArrayList();
		// The dimension 8 must match the length of the array built by buildFeatures.
		this.kdTree = new DangerTable(8, 5000);
	}

	/**
	 * Handles the WinEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onWin(WinEvent e) {

	}

	/**
	 * Handles the StatusEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onStatus(StatusEvent e) {
		myPos.setLocation(robot.getX(), robot.getY());
		lastTime = robot.getTime();
	}

	/**
	 * Handles the CustomEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onCustomEvent(CustomEvent e) {

	}

	/**
	 * Handles the MessageEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onMessageReceived(MessageEvent e) {

	}

	/**
	 * Handles the RobotDeathEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onRobotDeath(RobotDeathEvent e) {

	}

	/**
	 * Handles the BulletMissedEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletMissed(BulletMissedEvent e) {

	}

	/**
	 * Handles the BulletHitBulletEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent e) {

	}

	/**
	 * Handles the BulletHitEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletHit(BulletHitEvent e) {

	}

	/**
	 * Handles the HitByBulletEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitByBullet(HitByBulletEvent e) {

	}

	/**
	 * Handles the HitWallEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitWall(HitWallEvent e) {

	}

	/**
	 * Handles the HitRobotEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitRobot(HitRobotEvent e) {

	}

	/**
	 * Handles the ScannedRobotEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onScannedRobot(ScannedRobotEvent e) {
		// Save angle of scan
		double absBearing = robot.getHeadingRadians() + e.getBearingRadians();

		// Save distance
		distance = e.getDistance();

		// Save new target position
		targetPos = EventDispatcher.project(myPos, absBearing, distance);

		// Store target conditions
		enemyHeading = e.getHeadingRadians();
		// This must be computed before enemyVelocity is overwritten below.
		velocityChange = e.getVelocity() - enemyVelocity;
		enemyVelocity = e.getVelocity();
		if (enemyVelocity != 0) {
			// A stop keeps the previous sign, so the wall-distance probes still have a direction.
			velocitySign = (int) Math.signum(enemyVelocity);
		}

		// Notice changes in velocity
		if (Math.abs(velocityChange) > 0 && Math.signum(velocityChange) != Math.signum(enemyVelocity)) {
			// The counter is in scans, not ticks, so missed scans are not counted.
			timeSinceDirChange = 0;
		} else {
			timeSinceDirChange++;
		}

		// Compute lateral velocity
		lateralVelocity = enemyVelocity * Math.sin(enemyHeading - absBearing);

		// Set advancing velocity
		advancingVelocity = -Math.cos(e.getHeadingRadians() - absBearing) * enemyVelocity;

		// Remember the lateral direction
		if (lateralVelocity != 0) {
			direction = (int) Math.signum(lateralVelocity);
		}

		// Measure the distances to the walls along the target's heading
		double right = velocitySign * 30;
		while (field.contains(project(targetPos, enemyHeading, right))) {
			right *= 1.1;
		}
		maxEscapeRight = Math.abs(right);

		double left = -velocitySign * 30;
		while (field.contains(project(targetPos, enemyHeading, left))) {
			left *= 1.1;
		}
		maxEscapeLeft = Math.abs(left);

		// Process waves
		for (int i = 0; i < waves.size(); i++) {
			GunWave w = (GunWave) waves.get(i);

			// Check for hit
			if ((lastTime - w.fireTime) * w.bulletSpeed > w.origin.distance(targetPos)) {
				// Compute guessfactor at impact
				double f;
				// The guess factor is the offset divided by the angle to the predicted extreme on
				// that side, so it is ±1 at the simulated escape limits.
				double offsetAngle = normalRelativeAngle(angleTo(w.origin, targetPos) - w.heading);
				if (offsetAngle > 0) {
					f = offsetAngle / normalRelativeAngle(w.maxAngleRight - w.heading);
				} else {
					f = offsetAngle / normalRelativeAngle(w.heading - w.maxAngleLeft);
				}

				// Orient relative to the lateral direction at fire time
				f *= w.direction;

				// Add impact to danger graph
				kdTree.add(w.features, Double.valueOf(clamp(-1, f, 1)));

				// Remove wave
				waves.remove(i);
				// Compensates for the removal so the next wave is not skipped.
				i--;
			}
		}

		// Build unseen wave
		GunWave wave = new GunWave();
		// A virtual wave is recorded on every scan, whether or not a bullet is actually fired.
		double bulletSpeed = Rules.getBulletSpeed(robot.getFirePower());

		// Add angles to surf
		wave.heading = absBearing;
		// The right and left extremes use fixed directions +1 and -1, not the target's lateral
		// direction.
		wave.maxAngleRight = angleTo(myPos, simulatePosition(1, bulletSpeed));
		wave.maxAngleLeft = angleTo(myPos, simulatePosition(-1, bulletSpeed));
		wave.bulletSpeed = bulletSpeed;
		wave.direction = direction;

		// Add set relevant values
		wave.origin = (Point2D.Double) myPos.clone();
		wave.fireTime = lastTime;
		// Features are taken now, at fire time, and stored with the wave until it breaks.
		wave.features = buildFeatures(robot.getFirePower());

		// Save wave for surfing
		waves.add(wave);
	}

	/**
	 * Handles the rendering of the bot instance.
	 * 
	 * @param graphics the graphics environment
	 */
	@Override
	public final void onPaint(Graphics2D graphics) {
		// Get firepower
		double power = robot.getFirePower();

		// Compute escape angles
		Point2D.Double max = simulatePosition(direction, Rules.getBulletSpeed(power));
		// Red marks the extreme in the current lateral direction and green the opposite one.
		Point2D.Double min = simulatePosition(-direction, Rules.getBulletSpeed(power));

		// Draw escape path
		graphics.setColor(Color.RED);
		graphics.drawLine((int) myPos.x, (int) myPos.y, (int) max.x, (int) max.y);
		graphics.setColor(Color.GREEN);
		graphics.drawLine((int) myPos.x, (int) myPos.y, (int) min.x, (int) min.y);
	}

	/**
	 * Handles the DeathEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onDeath(DeathEvent e) {

	}

	/**
	 * Handles the BattleEndedEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBattleEnded(BattleEndedEvent e) {

	}

	/**
	 * Handles the BulletFiredEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletFired(BulletFiredEvent e) {
		// shotCount only grows and is not reset per round, so features[7] decays over the whole
		// battle.
		shotCount++;
	}

	/**
	 * Handles the FireEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletEvent(FireEvent e) {

	}

	/**
	 * Invoked when a new round starts.
	 */
	@Override
	public final void onRoundStart(int round) {
		// Reset all values
		this.waves.clear();
		// Zeroing these keeps a previous round's motion from triggering a false direction change
		// on the first scan.
		this.velocityChange = 0;
		this.timeSinceDirChange = 0;
		this.enemyVelocity = 0;
	}

	/**
	 * Executes an interaction with the round and the game.
	 */
	@Override
	public final void execute() {
		// Default absolute angle
		double angle = angleTo(myPos, targetPos);

		// Compute escape angle to enemy position
		if (kdTree.size() > 0) {
			// Get most frequented impact destination
			double f = (Double) ((Sample) kdTree.nearest(buildFeatures(robot.getFirePower()), 1, false).get(0)).value;
			// With no samples yet, the gun aims straight at the target (head-on).
			double myAngle = angleTo(myPos, targetPos);

			// The stored factor is relative to lateral direction. Multiplying by direction
			// converts it to an absolute side, which is then scaled by the angle to that side's
			// simulated extreme.
			if (f * direction > 0) {
				double maxAngle = angleTo(myPos, simulatePosition(1, Rules.getBulletSpeed(robot.getFirePower())));
				myAngle = myAngle + normalRelativeAngle(maxAngle - myAngle) * f * direction;
			} else {
				double minAngle = angleTo(myPos, simulatePosition(-1, Rules.getBulletSpeed(robot.getFirePower())));
				myAngle = myAngle + normalRelativeAngle(myAngle - minAngle) * f * direction;
			}
			angle = myAngle;
		}

		// Turn gun
		robot.setTurnGunRightRadians(normalRelativeAngle(angle - robot.getGunHeadingRadians()));

		// Fire
		if (robot.getFirePower() != 0) {
			robot.setFire(robot.getFirePower());
		}
	}

	/**
	 * Tells whether the gun can fire this turn.
	 * 
	 * @return true while the gun is cool
	 */
	public final boolean isActive() {
		return robot.getGunHeat() == 0;
	}

	/**
	 * Predicts where the target is when a wave fired now reaches it, moving perpendicular to us in a given direction.
	 * 
	 * @param direction the direction of the move
	 * @param bulletSpeed the considered bullet speed
	 * @return the predicted position
	 */
	private Point2D.Double simulatePosition(int direction, double bulletSpeed) {
		// Initialize return value with current position
		Point2D.Double position = (Point2D.Double) targetPos.clone();

		// Save current physical state
		double velocity = this.enemyVelocity;
		double heading = this.enemyHeading;

		int ticks = 0;
		boolean hit = false;
		do {
			// Compute optimal angle
			double angle = angleTo(myPos, position) + direction * 0.5 * Math.PI;

			// The rotation side stays fixed for the whole tick, so the search cannot oscillate
			// between sides.
			int sign = direction;

			// Rotate away from walls until the projected point lies inside the field
			while (field.contains(project(position, angle, 150)) == false) {
				// Steps of 0.1 rad until a point 150 px ahead is inside the field. This steers the
				// simulated path away from walls.
				angle += sign * 0.1;
			}

			// Turn robot to optimum angle
			double angleDelta = angle - heading;
			double moveSign = 1;
			// If the target angle is more than 90° off the heading, the robot drives backwards
			// instead of turning around.
			if (Math.cos(angleDelta) < 0) {
				angleDelta += Math.PI;
				moveSign = -1;
			}
			angleDelta = normalRelativeAngle(angleDelta);
			// The turn limit is (10 - 0.75|v|) degrees per tick, written as (40 - 3|v|)·π/720
			// radians. At |v| = 8 this is 16·π/720 ≈ 0.070 rad (4°).
			angleDelta = clamp(-0.004363323129985824 * (40 - 3 * Math.abs(velocity)), angleDelta, 0.004363323129985824 * (40 - 3 * Math.abs(velocity)));

			// Apply new direction vector
			heading = normalRelativeAngle(heading + angleDelta);

			// Accelerate or brake towards the move direction
			velocity = clamp(-8, velocity + (velocity * moveSign < 0 ? moveSign * 2 : moveSign), 8);

			// Simulate movement
			position = project(position, heading, velocity);

			// Add time tick
			ticks++;

			// Simulate collision with bullet
			if (position.distance(myPos) < ticks * bulletSpeed) {
				hit = true;
			}
		} while (hit == false && ticks < 500);

		return position;
	}

	/**
	 * Builds a feature vector to store conditions.
	 * 
	 * @param firepower the firepower
	 */
	private double[] buildFeatures(double firepower) {
		double[] features = new double[8];

		// Scaled to about [-1, 1]. Multiplying by direction makes it |lateralVelocity| whenever
		// lateral velocity is nonzero.
		features[0] = lateralVelocity * direction / 8;
		features[1] = advancingVelocity / 8;
		// Decays with distance: 150 px gives 0.5 and 450 px gives 0.25.
		features[2] = 1 / (1 + distance / 150);
		features[3] = 1 / (1 + 0.3 * timeSinceDirChange);
		features[4] = firepower / 3;
		// Short wall distances weigh more: 120 px gives 0.5.
		features[5] = 1 / (1 + maxEscapeRight / 120);
		features[6] = 1 / (1 + maxEscapeLeft / 120);
		// The 100.0 keeps the division in floating point. 100 shots give 0.5.
		features[7] = 1.0 / (1 + shotCount / 100.0);

		return features;
	}
}
