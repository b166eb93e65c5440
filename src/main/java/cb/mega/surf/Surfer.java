/*
 * Melee movement that picks a nearby low-danger point each turn and drives toward it. onStatus
 * records the robot's own position and energy and, on fixed tick cycles, snapshots past positions
 * and destinations. onScannedRobot and onRobotDeath keep a map of opponents by name, holding each
 * one's position, energy and alive flag. execute tries points on a circle around the robot,
 * clamped inside the field less a margin, scores them and hands the cheapest to Movement. onPaint
 * marks the chosen destination and the remembered past points.
 */
package cb.mega.surf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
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

public final class Surfer implements Listener
{
	/**
	 * Keeps candidate points 20 units from every wall. The constructor shrinks the robot's field
	 * by this on each side, so an 800x600 field becomes the rectangle from (20,20) to (780,580).
	 */
	private static final double MARGIN = 20;
	private static final double ENEMY_PADDING = 50;
	private static final double DANGER_ENERGY_WEIGHT = 1;
	private static final double DANGER_PROXIMITY_WEIGHT = 0.0;
	private static final double DANGER_PAST_WEIGHT = 0.1;
	private static final double DANGER_GUN_WEIGHT = 0.0;

	private TargetingRobot robot;
	private Movement movement;
	private Rectangle2D.Double battleField;

	private Point2D.Double myPosition;
	/**
	 * Snapshots start at (0,0) until the first matching tick in onStatus copies a real point in.
	 */
	private Point2D.Double pastPosition1;
	private Point2D.Double pastPosition2;
	
	private Point2D.Double destination;
	private Point2D.Double pastDestination1;
	private Point2D.Double pastDestination2;

	private double energy;
	
	/**
	 * Keyed by robot name and holding MeleeEnemyInfo values. Entries are never removed, only
	 * marked dead, so a name stays in the map once it has been seen.
	 */
	HashMap enemies;

	public Surfer(TargetingRobot robot)
	{
		super();
		this.robot = robot;
		this.movement = new Movement(robot);
		this.battleField =
				new Rectangle2D.Double(
						MARGIN,
						MARGIN,
						this.robot.getBattleFieldWidth() - 2 * MARGIN,
						this.robot.getBattleFieldHeight() - 2 * MARGIN);

		this.myPosition = new Point2D.Double();
		this.pastPosition1 = new Point2D.Double();
		this.pastPosition2 = new Point2D.Double();

		this.destination = new Point2D.Double();
		this.pastDestination1 = new Point2D.Double();
		this.pastDestination2 = new Point2D.Double();

		this.enemies = new HashMap();
	}

	@Override
	public final void onWin(robocode.WinEvent event) {}

	@Override
	public final void onStatus(StatusEvent event)
	{
		myPosition.setLocation(robot.getX(), robot.getY());

		// Each snapshot refreshes on its own period, so they lag by different amounts:
		// pastPosition1 at ticks 0, 23, 46; pastPosition2 at 51, 113; pastDestination1 every 22
		// ticks; pastDestination2 at 36, 83.
		if (robot.getTime() % 23 == 0) pastPosition1.setLocation(myPosition);
		if ((robot.getTime() + 11) % 62 == 0) pastPosition2.setLocation(myPosition);
		if (robot.getTime() % 22 == 0) pastDestination1.setLocation(destination);
		if ((robot.getTime() + 11) % 47 == 0) pastDestination2.setLocation(destination);

		energy = robot.getEnergy();
	}

	@Override
	public final void onCustomEvent(CustomEvent event) {}
	@Override
	public final void onMessageReceived(MessageEvent event) {}

	@Override
	public final void onRobotDeath(RobotDeathEvent event)
	{
		String id = event.getName();
		// A death can arrive for a name never scanned, so the entry is created first so that get
		// does not return null.
		if (!enemies.containsKey(id)) enemies.put(id, new MeleeEnemyInfo(this));
		MeleeEnemyInfo enemy = (MeleeEnemyInfo) enemies.get(id);
		enemy.alive = false;
	}

	@Override
	public final void onBulletMissed(BulletMissedEvent event) {}
	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent event) {}
	@Override
	public final void onBulletHit(BulletHitEvent event) {}
	@Override
	public final void onHitByBullet(HitByBulletEvent event) {}
	@Override
	public final void onHitWall(HitWallEvent event) {}
	@Override
	public final void onHitRobot(HitRobotEvent event) {}

	@Override
	public final void onScannedRobot(ScannedRobotEvent event)
	{
		String id = event.getName();
		if (!enemies.containsKey(id)) enemies.put(id, new MeleeEnemyInfo(this));
		MeleeEnemyInfo enemy = (MeleeEnemyInfo) enemies.get(id);
		enemy.alive = true;

		// The scan bearing is relative to the body, so adding the heading gives the absolute
		// angle. The position is projected from myPosition as onStatus last set it.
		double bearing = event.getBearingRadians() + robot.getHeadingRadians();
		enemy.position = EventDispatcher.project(myPosition, bearing, event.getDistance());

		enemy.energy = event.getEnergy();
	}

	@Override
	public final void onPaint(Graphics2D graphics)
	{
		graphics.setColor(Color.GREEN);
		// Each marker is a 36-unit square centred on its point, offset 18 each way.
		graphics.drawRect((int) destination.x - 18, (int) destination.y - 18, 36, 36);

		graphics.setColor(Color.YELLOW);
		graphics.drawRect((int) pastPosition1.x - 18, (int) pastPosition1.y - 18, 36, 36);
		graphics.drawRect((int) pastPosition2.x - 18, (int) pastPosition2.y - 18, 36, 36);

		graphics.setColor(Color.RED);
		graphics.drawRect((int) pastDestination1.x - 18, (int) pastDestination1.y - 18, 36, 36);
		graphics.drawRect((int) pastDestination2.x - 18, (int) pastDestination2.y - 18, 36, 36);
	}

	@Override
	public final void onDeath(DeathEvent event) {}
	@Override
	public final void onBattleEnded(BattleEndedEvent event) {}
	@Override
	public final void onBulletFired(BulletFiredEvent e) {}
	@Override
	public final void onBulletEvent(FireEvent e) {}
	@Override
	public final void onRoundStart(int round) {}

	@Override
	public final void execute()
	{
		// False only with exactly one opponent; then the candidates are scored at random.
		boolean dangerVariance = robot.getOthers() != 1;

		// With no living enemy, minDistance stays infinite and the step length comes only from the
		// random draw.
		double minDistance = Double.POSITIVE_INFINITY;
		Iterator iterator = enemies.keySet().iterator();
		while (iterator.hasNext())
		{
			MeleeEnemyInfo enemy = (MeleeEnemyInfo) enemies.get(iterator.next());
			if (enemy.alive)
			{
				double distance = myPosition.distance(enemy.position);
				if (distance < minDistance) minDistance = distance;
			}
		}

		// The step is a random 100 to 300 units, cut to the nearest living enemy's distance and
		// never below 10. A draw of 250 with the nearest enemy at 180 gives 180; with an enemy at
		// 5 it gives 10.
		double distance = Math.max(10, Math.min(100.0 + Math.random() * 200.0, minDistance));

		double minDanger = Double.POSITIVE_INFINITY;
		// Candidate directions are PI/12 (15 degrees) apart around the full circle.
		for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 12)
		{
			Point2D.Double point = EventDispatcher.project(myPosition, angle, distance);

			// Points that would leave the margin rectangle are pulled onto its edge, so near a
			// wall several directions can land close together and nearer than distance.
			point.x = EventDispatcher.clamp(battleField.getMinX(), point.x, battleField.getMaxX());
			point.y = EventDispatcher.clamp(battleField.getMinY(), point.y, battleField.getMaxY());

			double danger;
			if (dangerVariance)
			{
				danger = 0;
				iterator = enemies.keySet().iterator();
				while (iterator.hasNext())
				{
					MeleeEnemyInfo enemy = (MeleeEnemyInfo) enemies.get(iterator.next());
					if (enemy.alive)
					{
						// Falls from 1 at the enemy toward 0 with squared distance: about 0.5 at
						// 8.5 units and 1/51 at 60 units.
						double proximity = 1.0 / (1.0 + point.distanceSq(enemy.position) / 72.0);

						// Energy danger
						double energyWeight = 1.0 + enemy.energy / (1 + energy);
						// Enemy energy relative to ours plus one, limited to [1,2]. Enemy 50
						// against our 99 gives 1.5; enemy 100 against our 20 gives 5.76, clamped
						// to 2.
						energyWeight = EventDispatcher.clamp(1.0, energyWeight, 2.0);
						danger += energyWeight
								* (1.0 + DANGER_GUN_WEIGHT
										* Math.abs(Math.cos(EventDispatcher.angleTo(point, myPosition)
												- EventDispatcher.angleTo(point, enemy.position))))
								* DANGER_ENERGY_WEIGHT * proximity;

						// Stays infinite when this enemy is the only one alive, which makes
						// difference negative infinity.
						double shortestDistance = Double.POSITIVE_INFINITY;
						Iterator iterator2 = enemies.keySet().iterator();
						while (iterator2.hasNext())
						{
							MeleeEnemyInfo foe = (MeleeEnemyInfo) enemies.get(iterator2.next());
							if (foe.alive && foe != enemy)
								shortestDistance =
										Math.min(shortestDistance, enemy.position.distance(foe.position));
						}

						// Danger when the point is not much farther from the enemy than its closest other enemy
						double difference = enemy.position.distance(point) - shortestDistance;
						if (difference < ENEMY_PADDING)
							danger += DANGER_PROXIMITY_WEIGHT * proximity;
						else
							danger +=
									DANGER_PROXIMITY_WEIGHT * (1.0 / (1.0 + (difference - ENEMY_PADDING) / 72.0))
											* proximity;
					}
				}

				// Past position danger
				double distance1 = 1.0 + point.distanceSq(pastPosition1) / 72.0;
				// Points near a recent own position cost more; standing exactly on pastPosition1
				// adds the full 0.1.
				danger += DANGER_PAST_WEIGHT / distance1;

				double distance2 = 1.0 + point.distanceSq(pastPosition2) / 72.0;
				danger += 0.0 / distance2;

				// Past destination danger
				double pDistance1 = 1.0 + point.distanceSq(pastDestination1) / 72.0;
				danger += 0.0 / pDistance1;

				double pDistance2 = 1.0 + point.distanceSq(pastDestination2) / 72.0;
				danger += 0.0 / pDistance2;
			}
			else
			{
				// With exactly one opponent, the candidate chosen depends only on these random
				// draws.
				danger = Math.random();
			}

			// A point counts only if it lies more than half the step from the robot, which rules
			// out points that wall clamping pulled close in. If no point qualifies, destination
			// keeps its previous value.
			if (danger < minDanger && myPosition.distance(point) > distance / 2.0)
			{
				minDanger = danger;
				destination.setLocation(point);
			}
		}

		// moveTo is called every turn, even when no candidate qualified, so the robot then heads
		// to the previous destination, which starts as (0,0).
		movement.moveTo(destination);
	}
}
