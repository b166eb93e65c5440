package cb.mega.surf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;

import robocode.Bullet;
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
 * Keeps our own bullets in flight, the shadows they cast on enemy waves, with the point each was
 * fired from.
 */
public final class ShadowTracker implements Listener {

	/** Fire point of each bullet in flight */
	private HashMap shadows;

	/**
	 * The robot argument is not kept.
	 */
	public ShadowTracker(TargetingRobot robot) {
		this.shadows = new HashMap();
	}

	@Override
	public final void onBulletFired(BulletFiredEvent e) {
		// Keyed by the Bullet object itself, with its position when the fired event arrives as the
		// fire point.
		shadows.put(e.getBullet(), new Point2D.Double(e.getBullet().getX(), e.getBullet().getY()));
	}

	/**
	 * Drops the bullets that hit or left the field.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onStatus(StatusEvent e) {
		// Removal goes through the iterator; removing from the map during the loop would throw
		// ConcurrentModificationException.
		for (Iterator i = shadows.keySet().iterator(); i.hasNext();) {
			if (((Bullet) i.next()).isActive() == false) {
				i.remove();
			}
		}
	}

	@Override
	public final void onRoundStart(int round) {
		// Bullets of the last round are dropped, so none of them is drawn or kept in the new one.
		shadows.clear();
	}

	/**
	 * Draws each bullet's line from its fire point to where it is now.
	 * 
	 * @param g the graphics environment
	 */
	@Override
	public final void onPaint(Graphics2D g) {
		g.setColor(Color.WHITE);
		for (Iterator i = shadows.keySet().iterator(); i.hasNext();) {
			Bullet b = (Bullet) i.next();
			Point2D.Double p = (Point2D.Double) shadows.get(b);
			// Coordinates are truncated to int pixels; a bullet still at its fire point draws a
			// single pixel.
			g.drawLine((int) p.x, (int) p.y, (int) b.getX(), (int) b.getY());
		}
	}

	@Override
	public final void onWin(WinEvent e) {}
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
	public final void onScannedRobot(ScannedRobotEvent e) {}
	@Override
	public final void onDeath(DeathEvent e) {}
	@Override
	public final void onBattleEnded(BattleEndedEvent e) {}
	@Override
	public final void onBulletEvent(FireEvent e) {}
	@Override
	public final void execute() {}
}
