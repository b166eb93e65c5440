package cb.mega.surf;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;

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
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.WinEvent;

/**
 * Announces enemy shots: a scan that shows an energy drop a bullet can cost becomes a FireEvent.
 */
public final class EnemyTracker implements Listener {

	/** The robot instance */
	private TargetingRobot robot;

	/** Last known energy of each enemy, by name */
	private HashMap energies;

	public EnemyTracker(TargetingRobot robot) {
		this.robot = robot;
		this.energies = new HashMap();
	}

	/**
	 * Handles the ScannedRobotEvent of the bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onScannedRobot(ScannedRobotEvent e) {
		// Null on the first scan of an enemy and after a round start, so such a scan never
		// announces a shot.
		Double last = (Double) energies.get(e.getName());
		// drop is assigned inside the condition, and only when a previous reading exists.
		double drop;
		// A bullet costs 0.1 to 3 energy, with the same margins WaveSurfer allows.
		if (last != null && (drop = last.doubleValue() - e.getEnergy()) > 0.09 && drop < 3.01) {
			// The enemy's position is projected from ours along the absolute bearing, our heading
			// plus the relative bearing.
			Point2D.Double p = EventDispatcher.project(new Point2D.Double(robot.getX(), robot.getY()),
					robot.getHeadingRadians() + e.getBearingRadians(), e.getDistance());
			// The shot is dated the tick before this scan: with getTime 20 the FireEvent carries
			// 19.
			robot.onBulletEvent(new FireEvent(e.getName(), robot.getTime() - 1, p.x, p.y, drop));
		}
		// Stored on every scan, shot or not, so each drop is measured from the latest reading
		// only.
		energies.put(e.getName(), Double.valueOf(e.getEnergy()));
	}

	/**
	 * Our hit costs the enemy energy that is no shot.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletHit(BulletHitEvent e) {
		// After a hit to 96, a scan at 96 then shows no drop.
		energies.put(e.getName(), Double.valueOf(e.getEnergy()));
	}

	/**
	 * A ram costs the enemy energy that is no shot.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitRobot(HitRobotEvent e) {
		energies.put(e.getName(), Double.valueOf(e.getEnergy()));
	}

	@Override
	public final void onRoundStart(int round) {
		// No reading from the last round may be compared with a first scan in the new one.
		energies.clear();
	}

	@Override
	public final void onWin(WinEvent e) {}
	@Override
	public final void onStatus(StatusEvent e) {}
	@Override
	public final void onCustomEvent(CustomEvent e) {}
	@Override
	public final void onMessageReceived(MessageEvent e) {}
	@Override
	public final void onRobotDeath(RobotDeathEvent e) {}
	@Override
	public final void onBulletMissed(BulletMissedEvent e) {}
	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent e) {}
	@Override
	public final void onHitByBullet(HitByBulletEvent e) {}
	@Override
	public final void onHitWall(HitWallEvent e) {}
	@Override
	public final void onPaint(Graphics2D g) {}
	@Override
	public final void onDeath(DeathEvent e) {}
	@Override
	public final void onBattleEnded(BattleEndedEvent e) {}
	@Override
	public final void onBulletFired(BulletFiredEvent e) {}
	@Override
	public final void onBulletEvent(FireEvent e) {}
	@Override
	public final void execute() {}
}
