package cb.mega.surf;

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
 *	Includes all the listeners possible.
 */
public interface Listener {

	/**
	 * Every callback must be implemented, even when a module ignores it.
	 */
	public void onWin(WinEvent e);
	
	public void onStatus(StatusEvent e);
	
	public void onCustomEvent(CustomEvent e);
	
	public void onMessageReceived(MessageEvent e);
	
	public void onRobotDeath(RobotDeathEvent e);
	
	public void onBulletMissed(BulletMissedEvent e);
	
	public void onBulletHitBullet(BulletHitBulletEvent e);
	
	public void onBulletHit(BulletHitEvent e);
	
	public void onHitByBullet(HitByBulletEvent e);
	
	public void onHitWall(HitWallEvent e);
	
	public void onHitRobot(HitRobotEvent e);
	
	public void onScannedRobot(ScannedRobotEvent e);

	public void onPaint(Graphics2D g);
	
	public void onDeath(DeathEvent e);
	
	public void onBattleEnded(BattleEndedEvent e);
	
	/**
	 * Besides the robocode callbacks, the last four methods carry this package's own events
	 * (BulletFiredEvent and FireEvent), the number of a starting round and an execute call.
	 */
	public void onBulletFired(BulletFiredEvent e);
	
	public void onBulletEvent(FireEvent e);
	
	public void onRoundStart(int round);
	
	public void execute();

}
