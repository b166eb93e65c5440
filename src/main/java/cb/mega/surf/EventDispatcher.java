package cb.mega.surf;

import static robocode.util.Utils.normalRelativeAngle;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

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
 * Dispatcher of events that notifies listeners subscribed to a specific robot instance.
 */
public class EventDispatcher implements Listener {

	/** Half the width of a robot's bounding box */
	public static final double BORDER_SIZE = 18;

	/** Default firepower */
	public static final double DEFAULT_FIREPOWER = 3;

	/** Registered subscribers */
	private ArrayList listeners;

	/** Time spent with subscribers */
	private HashMap timings;

	/** Enabled status */
	private HashMap enabled;

	/** Active status */
	private boolean active;

	/**
	 * Initializes a new instance of the EventDispatcher class.
	 */
	public EventDispatcher() {
		// Init variables
		this.listeners = new ArrayList();
		// Accumulated milliseconds per listener, keyed by listener. An entry is created only in
		// addListener and is kept after removal, so the total carries over if the listener is
		// added again.
		this.timings = new HashMap();
		// Per-listener flag read only by onPaint and execute. Removed listeners keep an entry set
		// to false.
		this.enabled = new HashMap();
		this.active = true;
	}

	/**
	 * Handles the WinEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onWin(WinEvent e) {
		// Every listener in the list gets the event; the enabled flag is not checked here.
		// Listeners must not be added or removed from inside a callback, or the ArrayList iterator
		// throws ConcurrentModificationException.
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onWin(e);
			// Timing has millisecond resolution, so a callback that finishes within the same
			// millisecond adds 0.
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the StatusEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onStatus(StatusEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onStatus(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the CustomEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onCustomEvent(CustomEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onCustomEvent(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the MessageEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onMessageReceived(MessageEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onMessageReceived(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the RobotDeathEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onRobotDeath(RobotDeathEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onRobotDeath(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the BulletMissedEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onBulletMissed(BulletMissedEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBulletMissed(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the BulletHitBulletEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBulletHitBullet(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the BulletHitEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onBulletHit(BulletHitEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBulletHit(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the HitByBulletEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onHitByBullet(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the HitWallEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onHitWall(HitWallEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onHitWall(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the HitRobotEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onHitRobot(HitRobotEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onHitRobot(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the ScannedRobotEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onScannedRobot(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the rendering of the live bot instance.
	 * 
	 * @param graphics the graphics environment
	 */
	@Override
	public void onPaint(Graphics2D graphics) {
		// active is set to true in the constructor and nothing in this class changes it.
		if (active == false) {
			return;
		}
		// Collections.enumeration walks the live list, so the same rule applies: no adding or
		// removing listeners during the loop.
		Enumeration e = Collections.enumeration(listeners);
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			// Only paint and execute skip disabled listeners. A listener still in the list is
			// enabled, because addListener always sets the flag to true.
			if (((Boolean) enabled.get(l)).booleanValue()) {
				long timer = System.currentTimeMillis();
				l.onPaint(graphics);
				timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
			}
		}
	}

	/**
	 * Handles the DeathEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onDeath(DeathEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onDeath(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the BattleEndedEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onBattleEnded(BattleEndedEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBattleEnded(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the BulletFiredEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletFired(BulletFiredEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBulletFired(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Handles the FireEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletEvent(FireEvent e) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onBulletEvent(e);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Invoked when a new round starts.
	 */
	@Override
	public final void onRoundStart(int round) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			Listener l = (Listener) i.next();
			long timer = System.currentTimeMillis();
			l.onRoundStart(round);
			timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
		}
	}

	/**
	 * Executes an interaction with the round and the game.
	 */
	@Override
	public void execute() {
		Enumeration e = Collections.enumeration(listeners);
		while (e.hasMoreElements()) {
			Listener l = (Listener) e.nextElement();
			// Listeners run in registration order, and each one's time is charged to its own
			// total.
			if (((Boolean) enabled.get(l)).booleanValue()) {
				long timer = System.currentTimeMillis();
				l.execute();
				timings.put(l, ((Long) timings.get(l)).longValue() + (System.currentTimeMillis() - timer));
			}
		}
	}

	/**
	 * Adds a listener to the dispatcher.
	 * 
	 * @param l the listener
	 */
	public final void addListener(Listener l) {
		// Adding is idempotent. Adding a listener again does not duplicate it in the list, keeps
		// its old timing total and re-enables it.
		if (listeners.contains(l) == false) {
			listeners.add(l);
		}
		if (timings.containsKey(l) == false) {
			timings.put(l, Long.valueOf(0));
		}
		enabled.put(l, Boolean.TRUE);
	}

	/**
	 * Removes a listener from the dispatcher.
	 * 
	 * @param l the listener
	 */
	public final void removeListener(Listener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
		// The enabled entry is written even for a listener that was never added, so that map can
		// hold keys that are not in the list.
		enabled.put(l, Boolean.FALSE);
	}

	/**
	 * Query the dispatcher whether there are subscribers.
	 */
	public final boolean hasNoListeners() {
		// True only after every listener has been removed, or before any has been added.
		return listeners.isEmpty();
	}

	/**
	 * Projects a point to another position by a given angle and distance.
	 * 
	 * @param p the point
	 * @param a the angle
	 * @param d the distance
	 */
	public static Point2D.Double project(Point2D.Double p, double a, double d) {
		// Robocode angles: 0 points north (+y) and increase clockwise, so x uses sin and y uses
		// cos. Example: a = π/2, d = 10 from (0,0) gives (10,0).
		return new Point2D.Double(p.x + Math.sin(a) * d, p.y + Math.cos(a) * d);
	}

	/**
	 * Computes the angle between two points.
	 * 
	 * @param source the first point
	 * @param target the second point
	 * @return the angle
	 */
	public static double angleTo(Point2D.Double source, Point2D.Double target) {
		// Inverse of project: atan2(dx, dy) in the same north-clockwise convention. (0,0) to
		// (10,0) gives π/2.
		return Math.atan2(target.x - source.x, target.y - source.y);
	}

	/**
	 * Clamps a value between two bounds.
	 * 
	 * @param a the lower bound
	 * @param l the value
	 * @param u the upper bound
	 * @return the clamped value
	 */
	public static double clamp(double a, double l, double u) {
		// The argument order is lower bound, value, upper bound; clamp(-1, 1.5, 1) = 1. If a
		// exceeds u, the result is a.
		return Math.max(a, Math.min(l, u));
	}

	/**
	 * Computes the maximum escape angle to dodge a wave.
	 * 
	 * @param v the bullet speed
	 */
	public static double escapeAngle(double v) {
		// 8 is the maximum robot speed. For v = 11 (power 3), asin(8/11) ≈ 0.814 rad. For v < 8
		// the result is NaN.
		return Math.asin(8 / v);
	}

	/**
	 * Computes a linear interpolation between two weighted values.
	 * 
	 * @param v1 the first value
	 * @param v2 the second value
	 * @param bias the weighting factor
	 */
	public static double lerp(double v1, double v2, double bias) {
		// bias 1 returns v1 and bias 0 returns v2. Example: v1 = 4, v2 = 8, bias 0.25 gives 1 + 6
		// = 7.
		return v1 * bias + v2 * (1 - bias);
	}

	/**
	 * Computes the angle range covered by a robot's bounding box at a point.
	 * 
	 * @param source the source point
	 * @param target the target point
	 */
	public static AngleRange angleRange(Point2D.Double source, Point2D.Double target) {
		// The four corners of a 36 x 36 box centred on target.
		double angle1 = angleTo(source, new Point2D.Double(target.x - BORDER_SIZE, target.y - BORDER_SIZE));
		double angle2 = angleTo(source, new Point2D.Double(target.x + BORDER_SIZE, target.y - BORDER_SIZE));
		double angle3 = angleTo(source, new Point2D.Double(target.x - BORDER_SIZE, target.y + BORDER_SIZE));
		double angle4 = angleTo(source, new Point2D.Double(target.x + BORDER_SIZE, target.y + BORDER_SIZE));

		// Both ends start at the centre bearing and widen to the outermost corners. Every
		// comparison goes through normalRelativeAngle, so a range crossing ±π is still handled.
		double min = angleTo(source, target);
		double max = angleTo(source, target);
		// A positive difference means the corner lies counter-clockwise of the current min.
		if (normalRelativeAngle(min - angle1) > 0) {
			min = angle1;
		}
		if (normalRelativeAngle(min - angle2) > 0) {
			min = angle2;
		}
		if (normalRelativeAngle(min - angle3) > 0) {
			min = angle3;
		}
		if (normalRelativeAngle(min - angle4) > 0) {
			min = angle4;
		}
		if (normalRelativeAngle(max - angle1) < 0) {
			max = angle1;
		}
		if (normalRelativeAngle(max - angle2) < 0) {
			max = angle2;
		}
		if (normalRelativeAngle(max - angle3) < 0) {
			max = angle3;
		}
		if (normalRelativeAngle(max - angle4) < 0) {
			max = angle4;
		}
		// When the range crosses ±π, min can be numerically greater than max.
		return new AngleRange(min, max);
	}
}
