package cb.mega.surf;

import java.awt.Graphics2D;

import robocode.BattleEndedEvent;
import robocode.Bullet;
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
import robocode.TeamRobot;
import robocode.WinEvent;

/**
 * Base class for targeting robots that handles distribution of events to a set of listeners.
 */
public abstract class TargetingRobot extends TeamRobot implements Listener {

	/** Event subscription dispatcher */
	private static EventDispatcher dispatcher;

	/** Default power of bullets */
	private static double bulletPower;

	/** Whether to render graphics */
	private static boolean showPaintings;

	/**
	 * Initializes static members of the TargetingRobot class.
	 */
	static {
		// These are static, so the dispatcher, its listeners and the settings persist across
		// rounds while the robot instance is recreated each round.
		dispatcher = new EventDispatcher();
		bulletPower = EventDispatcher.DEFAULT_FIREPOWER;
		showPaintings = true;
	}

	/**
	 * Main control loop.
	 */
	@Override
	public final void run() {
		// Prepare round predefined and custom
		if (dispatcher.hasNoListeners()) {
			// setupRound runs only while no listener is registered, in practice the first round.
			// Later rounds reuse the static listeners.
			setupRound();
		}
		// This runs every round: roundSetup first, then every listener's onRoundStart.
		onRoundStart(getRoundNum());

		// Process events
		while (true) {
			// Listeners issue their set* commands first. The robot's own execute then ends the
			// turn and blocks until the next tick.
			dispatcher.execute();
			execute();
		}
	}

	/**
	 * Handles the WinEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onWin(WinEvent e) {
		dispatcher.onWin(e);
	}

	/**
	 * Handles the StatusEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onStatus(StatusEvent e) {
		dispatcher.onStatus(e);
	}

	/**
	 * Handles the CustomEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onCustomEvent(CustomEvent e) {
		dispatcher.onCustomEvent(e);
	}

	/**
	 * Handles the MessageEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onMessageReceived(MessageEvent e) {
		dispatcher.onMessageReceived(e);
	}

	/**
	 * Handles the RobotDeathEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onRobotDeath(RobotDeathEvent e) {
		dispatcher.onRobotDeath(e);
	}

	/**
	 * Handles the BulletMissedEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletMissed(BulletMissedEvent e) {
		dispatcher.onBulletMissed(e);
	}

	/**
	 * Handles the BulletHitBulletEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent e) {
		dispatcher.onBulletHitBullet(e);
	}

	/**
	 * Handles the BulletHitEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletHit(BulletHitEvent e) {
		dispatcher.onBulletHit(e);
	}

	/**
	 * Handles the HitByBulletEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitByBullet(HitByBulletEvent e) {
		dispatcher.onHitByBullet(e);
	}

	/**
	 * Handles the HitWallEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitWall(HitWallEvent e) {
		dispatcher.onHitWall(e);
	}

	/**
	 * Handles the HitRobotEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onHitRobot(HitRobotEvent e) {
		dispatcher.onHitRobot(e);
	}

	/**
	 * Handles the ScannedRobotEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onScannedRobot(ScannedRobotEvent e) {
		dispatcher.onScannedRobot(e);
	}

	/**
	 * Handles the rendering of the live bot instance.
	 * 
	 * @param graphics the graphics environment
	 */
	@Override
	public final void onPaint(Graphics2D graphics) {
		if (showPaintings) {
			dispatcher.onPaint(graphics);
		}
	}

	/**
	 * Handles the DeathEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onDeath(DeathEvent e) {
		dispatcher.onDeath(e);
	}

	/**
	 * Handles the BattleEndedEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBattleEnded(BattleEndedEvent e) {
		dispatcher.onBattleEnded(e);
	}

	/**
	 * Handles the BulletFiredEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletFired(BulletFiredEvent e) {
		dispatcher.onBulletFired(e);
	}

	/**
	 * Handles the FireEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public final void onBulletEvent(FireEvent e) {
		dispatcher.onBulletEvent(e);
	}

	/**
	 * Invoked when a new round starts.
	 */
	@Override
	public final void onRoundStart(int round) {
		roundSetup();
		dispatcher.onRoundStart(round);
	}

	/**
	 * Registers a listener with the dispatcher.
	 * 
	 * @param l the listener
	 */
	public static void registerListener(Listener l) {
		dispatcher.addListener(l);
	}

	/**
	 * Sets the default bullet power.
	 * 
	 * @param power the bullet power
	 */
	public static void setFirePower(double power) {
		bulletPower = power;
	}

	/**
	 * Gets the default bullet power.
	 * 
	 * @return the bullet power
	 */
	public static double getFirePower() {
		return bulletPower;
	}

	/**
	 * Stops or keeps painting of the dispatcher.
	 * 
	 * @param state true stops painting, false keeps it
	 */
	public static void stopPainting(boolean state) {
		showPaintings = !state;
	}

	/**
	 * Overrides the setFire method so that firing goes through setFireBullet.
	 * 
	 * @param power the bullet power
	 */
	public final void setFire(double power) {
		// Routing through setFireBullet makes every successful shot notify the listeners.
		setFireBullet(power);
	}

	/**
	 * Sets the power of the bullet to fire.
	 * 
	 * @param p the bullet power
	 */
	@Override
	public final Bullet setFireBullet(double p) {
		Bullet b = super.setFireBullet(p);
		// The call returns null when no bullet is fired, for example while the gun is still hot,
		// so no event is raised in that case.
		if (b != null) {
			BulletFiredEvent e = new BulletFiredEvent(b, getTime());
			// The event goes straight to the dispatcher, not through this robot's onBulletFired.
			dispatcher.onBulletFired(e);
		}
		return b;
	}

	/**
	 * Prepares the robot instance for a new round.
	 */
	public abstract void setupRound();

	/**
	 * Sets up round conditions.
	 */
	public abstract void roundSetup();
}
