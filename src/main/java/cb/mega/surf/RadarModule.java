package cb.mega.surf;

import static robocode.util.Utils.normalRelativeAngle;

import java.awt.Graphics2D;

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
 * Radar that spins while several opponents are left or none has been seen, and locks on the last
 * one so that it is scanned every turn.
 */
public final class RadarModule implements Listener {

	/** The robot instance */
	private TargetingRobot robot;

	public RadarModule(TargetingRobot robot) {
		this.robot = robot;
	}

	/**
	 * Locks on the last opponent: turning twice the offset makes the radar sweep past it, so the
	 * next turn scans it again.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onScannedRobot(ScannedRobotEvent e) {
		// Only with one opponent left; among several, the radar keeps its spin so that all are
		// swept.
		if (robot.getOthers() == 1) {
			double absBearing = robot.getHeadingRadians() + e.getBearingRadians();
			// Example: heading 0, bearing 0.5 and radar 0.2 give an offset of 0.3 and a turn of
			// 0.6 radians.
			robot.setTurnRadarRightRadians(2 * normalRelativeAngle(absBearing - robot.getRadarHeadingRadians()));
		}
	}

	/**
	 * Starts an endless spin when no radar turn is left.
	 */
	@Override
	public final void execute() {
		// A pending lock turn is non-zero, so it is left as it is; zero follows a finished turn or
		// a fresh round.
		if (robot.getRadarTurnRemainingRadians() == 0) {
			// Infinity keeps the radar turning until a lock sets a finite turn.
			robot.setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		}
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
	public final void onBulletHit(BulletHitEvent e) {}
	@Override
	public final void onHitByBullet(HitByBulletEvent e) {}
	@Override
	public final void onHitWall(HitWallEvent e) {}
	@Override
	public final void onHitRobot(HitRobotEvent e) {}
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
	public final void onRoundStart(int round) {}
}
