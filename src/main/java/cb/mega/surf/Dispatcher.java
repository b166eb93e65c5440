/*
 * Fans each robot event out to three strategies kept in one list, in the fixed order gun, surfer,
 * fallback, and lets only one of them act and paint per turn. Every handler except onPaint
 * forwards its event to all three, so each keeps its own state current whether or not it is
 * chosen. execute picks the strategy for the turn from the count of remaining opponents and the
 * gun's isActive flag, then runs only that one. onPaint draws whichever strategy was picked last.
 */
package cb.mega.surf;

import java.awt.Graphics2D;
import java.util.ArrayList;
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

public final class Dispatcher implements Listener
{
	private TargetingRobot robot;
	/**
	 * Raw list that the handlers cast back to Listener, so only Listener objects may be added. Its
	 * order is the order in which every event reaches the strategies.
	 */
	private ArrayList strategies;
	private Listener surfer;
	private Listener fallback;
	/**
	 * Always one of gun, surfer or fallback: the constructor sets it to gun and execute reassigns
	 * it each turn.
	 */
	private Listener current;
	/**
	 * Held as WaveGun rather than Listener because execute calls isActive on it.
	 */
	private WaveGun gun;

	public Dispatcher(TargetingRobot robot)
	{
		super();
		this.robot = robot;
		this.strategies = new ArrayList();

		// Insertion order fixes dispatch order: the gun sees each event before surfer and fallback
		// do.
		gun = new WaveGun(robot);
		strategies.add(gun);

		surfer = new Surfer(robot);
		strategies.add(surfer);

		// Chosen by execute whenever one or no opponent remains.
		fallback = new WaveSurfer(robot);
		strategies.add(fallback);

		// Starting with the gun gives onPaint a target before the first execute.
		this.current = gun;
	}

	@Override
	public final void onStatus(StatusEvent event)
	{
		Listener l;

		// Status reaches all three every turn, so a strategy that is not running, such as Surfer,
		// still tracks its own position and energy.
		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onStatus(event);
		}
	}

	@Override
	public final void onScannedRobot(ScannedRobotEvent event)
	{
		Listener l;

		// Scans reach every strategy, which keeps Surfer's enemy map filled even on turns when
		// another strategy is running.
		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onScannedRobot(event);
		}
	}

	@Override
	public final void onRobotDeath(RobotDeathEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onRobotDeath(event);
		}
	}

	@Override
	public final void onBulletHit(BulletHitEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBulletHit(event);
		}
	}

	@Override
	public final void onBulletMissed(BulletMissedEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBulletMissed(event);
		}
	}

	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBulletHitBullet(event);
		}
	}

	@Override
	public final void onHitByBullet(HitByBulletEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onHitByBullet(event);
		}
	}

	@Override
	public final void onBulletFired(BulletFiredEvent e)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBulletFired(e);
		}
	}

	@Override
	public final void onBulletEvent(FireEvent wave)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBulletEvent(wave);
		}
	}

	@Override
	public final void onPaint(Graphics2D graphics)
	{
		// Only the strategy chosen by the latest execute draws; before the first execute that is
		// the gun.
		current.onPaint(graphics);
	}

	@Override
	public final void onRoundStart(int round)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onRoundStart(round);
		}
	}

	@Override
	public final void execute()
	{
		// With 0 or 1 opponents left the fallback runs. For example, 1 gives fallback, while 3
		// gives gun or surfer depending on isActive.
		if (robot.getOthers() <= 1)
		{
			current = fallback;
		}
		else
		{
			// In melee, the gun runs while it reports active, and otherwise surfer does.
			if (gun.isActive())
				current = gun;
			else
				current = surfer;
		}

		// Only the chosen strategy's execute runs this turn; the other two still receive events
		// but are not executed.
		current.execute();
	}

	@Override
	public final void onMessageReceived(MessageEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onMessageReceived(event);
		}
	}

	@Override
	public final void onBattleEnded(BattleEndedEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onBattleEnded(event);
		}
	}

	@Override
	public final void onWin(WinEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onWin(event);
		}
	}

	@Override
	public final void onCustomEvent(CustomEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onCustomEvent(event);
		}
	}

	@Override
	public final void onHitWall(HitWallEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onHitWall(event);
		}
	}

	@Override
	public final void onHitRobot(HitRobotEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onHitRobot(event);
		}
	}

	@Override
	public final void onDeath(DeathEvent event)
	{
		Listener l;

		Iterator iterator = strategies.iterator();
		while (iterator.hasNext())
		{
			l = (Listener) iterator.next();
			l.onDeath(event);
		}
	}
}
