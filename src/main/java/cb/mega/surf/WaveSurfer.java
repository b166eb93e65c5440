/*
 * Dodges enemy bullets by wave surfing: enemy energy drops seen in scans become waves, each
 * carrying a feature vector and per-bin danger and blocked arrays, kept in per-enemy lists. Our
 * own fired bullets are tracked so that pruneStale can mark wave bins they cross as blocked and
 * drop waves and bullets that have passed. Hits on us and bullet collisions are matched to a wave
 * and logged into that enemy's DangerTable, after which its other waves are refreshed. execute
 * simulates stopping and orbiting each way against the nearest unpassed wave plus a follow-up
 * wave, and steers toward the least danger. Every handler reads the time and position history that
 * onStatus records.
 */
package cb.mega.surf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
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
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.StatusEvent;
import robocode.WinEvent;
import robocode.util.Utils;

public final class WaveSurfer implements Listener
{
	private TargetingRobot robot;
	private Movement movement;
	/**
	 * Enemy name to EnemyInfo; entries are created on first scan or first bullet hit and are never
	 * removed, so they persist across rounds.
	 */
	private HashMap enemies;
	/**
	 * Our own FiredBullet records, removed when they leave the battlefield or match a
	 * bullet-hit-bullet event.
	 */
	private ArrayList bullets;
	/**
	 * Points visited by the latest simulatePath runs, used only for painting; cleared at each
	 * surfing decision and each round.
	 */
	private ArrayList pathPoints;
	/**
	 * Battlefield shrunk by BORDER_SIZE + 1 on every side; the movement code rejects projected
	 * points outside it.
	 */
	private Rectangle2D.Double battlefield;
	private Point2D.Double myPosition;
	private Point2D.Double previousPosition;
	/**
	 * Our position two status events back; the start point when sizing the wall-distance feature
	 * of a new wave.
	 */
	private Point2D.Double olderPosition;
	/**
	 * Orbit direction, +1 or -1, for the no-wave fallback movement; flipped when walls squeeze the
	 * orbit angle.
	 */
	private int direction = 1;
	private long time;

	
	public WaveSurfer(TargetingRobot r)
	{
		this.robot = r;
		this.movement = new Movement(r);
		this.enemies = new HashMap();
		this.bullets = new ArrayList();
		this.pathPoints = new ArrayList();
		this.battlefield = new Rectangle2D.Double(EventDispatcher.BORDER_SIZE + 1, EventDispatcher.BORDER_SIZE + 1, r.getBattleFieldWidth() - 2 * EventDispatcher.BORDER_SIZE - 2, r.getBattleFieldHeight() - 2 * EventDispatcher.BORDER_SIZE - 2);
		this.myPosition = new Point2D.Double();
		this.previousPosition = new Point2D.Double();
		this.olderPosition = new Point2D.Double();
	}
	
	
	@Override
	public final void onStatus(StatusEvent e)
	{
		// Shifts the two-step history before storing the new position.
		this.olderPosition.setLocation(this.previousPosition);
		this.previousPosition.setLocation(this.myPosition);
		this.myPosition.setLocation(robot.getX(), robot.getY());
		this.time = robot.getTime();
	}
	
	
	@Override
	public final void onScannedRobot(ScannedRobotEvent e)
	{
		String enemyName = e.getName();
		if (robot.isTeammate(enemyName))
		{
			return;
		}
		
		if (!this.enemies.containsKey(enemyName))
		{
			this.enemies.put(enemyName, new EnemyInfo(this));
		}
		EnemyInfo enemy = (EnemyInfo)this.enemies.get(enemyName);
		enemy.active = true;
		// Lateral component of our own velocity relative to the enemy's bearing, stored once per
		// scan.
		double lateralVelocity = robot.getVelocity()*Math.sin(e.getBearingRadians());
		double absoluteBearing = e.getBearingRadians() + robot.getHeadingRadians();
		
		// Newest entries go to index 0, so index 2 read by a new wave is the value from two scans
		// earlier.
		enemy.velocities.add(0, new Double(lateralVelocity));
		enemy.headings.add(0, new Double(absoluteBearing + Math.PI));
		
		double energyChange;
		// An energy drop within (0.09, 3.01) is read as a shot; e.g. 100 to 98 gives drop 2, and
		// Rules.getBulletSpeed(2) = 20 - 3*2 = 14. The history must already hold more than two
		// entries.
		if ((energyChange = enemy.energy - e.getEnergy()) < 3.01 && energyChange > 0.09 && enemy.headings.size() > 2)
		{
			Wave w = new Wave(this);
			w.enemy = enemy;
			// Fire time is taken as the tick before this scan.
			w.fireTime = robot.getTime() - 1;
			w.bulletSpeed = Rules.getBulletSpeed(energyChange);
			// guess factor direction follows our lateral velocity at the time the bullet was fired
			w.direction = (((Double)enemy.velocities.get(2)).doubleValue() >= 0 ? 1 : -1);
			w.heading = ((Double)enemy.headings.get(2)).doubleValue();
			// Origin is the enemy position from the previous scan, since the position is only
			// updated at the end of this method.
			w.origin = (Point2D.Double) enemy.position.clone();
			
			// Grows a distance from 20 in 10% steps while the point projected from olderPosition
			// along our heading stays in the field; its final size feeds features[2].
			double distance = 20 * w.direction;
			double angle = robot.getHeadingRadians();
			for(Point2D.Double p = olderPosition; battlefield.contains(EventDispatcher.project(p, angle, distance)); distance *= 1.1);
			
			// Features: speed scaled to 0..2 like the seed keys (speed 8 gives 2), a distance term
			// (480 gives 1.2/5 = 0.24), the wall term, and a weight that decays with the enemy's
			// wave count, e.g. 10 at 0 waves and 5 at 200.
			w.features = new double[4];
			w.features[0] = 2 * Math.abs(((Double)enemy.velocities.get(2)).doubleValue()) * 0.125;
			w.features[1] = 1.2 / (1 + 0.008333333333333333 * e.getDistance());
			w.features[2] = 0.7 / (1 + 0.008333333333333333 * Math.abs(distance));
			w.features[3] = 10 / (1 + 0.005 * (double)enemy.waveCount);
			// Wave.refresh runs once all features are set and before the wave joins the list.
			Wave.refresh(w);
			
			enemy.waves.add(w);
			enemy.waveCount++;
		}
		
		// Energy and position are stored after the wave check so the next drop is measured from
		// this scan.
		enemy.energy = e.getEnergy();
		enemy.position = EventDispatcher.project(this.myPosition, absoluteBearing, e.getDistance());
		pruneStale();
	}

	
	@Override
	public final void onRobotDeath(RobotDeathEvent e)
	{
	
	}

	
	@Override
	public final void onBulletHit(BulletHitEvent e)
	{
		// Subtracting our bullet's damage keeps the next scan from reading this energy loss as an
		// enemy shot; an unseen enemy gets a fresh entry first.
		if (!this.enemies.containsKey(e.getName()))
		{
			this.enemies.put(e.getName(), new EnemyInfo(this));
		}
		
		((EnemyInfo)this.enemies.get(e.getName())).energy -= Rules.getBulletDamage(e.getBullet().getPower());
	}

	
	@Override
	public final void onBulletMissed(BulletMissedEvent e)
	{
		
	}

	
	@Override
	public final void onBulletHitBullet(BulletHitBulletEvent e)
	{
		// First stops tracking our bullet: the one whose position projected to one tick before now
		// lies within 20 of the collision point and whose power matches within 0.01.
		Point2D.Double bulletHitPoint = new Point2D.Double(e.getBullet().getX(), e.getBullet().getY());
		for (int i = 0; i < this.bullets.size(); i++)
		{
			FiredBullet b;
			Point2D.Double currentPosition = EventDispatcher.project((b = (FiredBullet)this.bullets.get(i)).origin, b.heading, b.velocity * (time - 1 - b.fireTime));
			if (currentPosition.distance(bulletHitPoint) < 20 && Math.abs(b.power - e.getBullet().getPower()) < 0.01)
			{
				this.bullets.remove(i);
				break;
			}			
		}
		
		// Then looks for an enemy wave whose front radius, (time - fireTime) * speed, is within 50
		// of the collision point's distance from the origin and whose speed matches the enemy
		// bullet's; only the first match across all enemies is logged.
		bulletHitPoint = new Point2D.Double(e.getHitBullet().getX(), e.getHitBullet().getY());
		for (Iterator it = this.enemies.keySet().iterator(); it.hasNext(); )
		{
			Iterator it2;
			EnemyInfo ei;
			if (!(ei = (EnemyInfo)this.enemies.get(it.next())).waves.isEmpty())
			{
				Wave w = null;
				for (int i = 0; i < ei.waves.size(); i++)
				{
					Wave w2 = (Wave)ei.waves.get(i);
					if (Math.abs((time - w2.fireTime) * w2.bulletSpeed - bulletHitPoint.distance(w2.origin)) < 50  && Math.abs(Rules.getBulletSpeed(e.getHitBullet().getPower()) - w2.bulletSpeed) < 0.001)
					{
						w = w2;
						break;
					}					
				}
				
				if (w != null)
				{
					WaveSurfer.logHit(w, bulletHitPoint);
					// The matched wave is removed, then each remaining wave of that enemy is
					// passed to Wave.refresh after the new stats entry.
					ei.waves.remove(ei.waves.lastIndexOf(w));
					for(it2 = ei.waves.iterator(); it2.hasNext(); Wave.refresh((Wave)it2.next()));
					break;
				}					
			}
		}
	}

	
	@Override
	public final void onHitWall(HitWallEvent e)
	{
		
	}

	
	@Override
	public final void onHitRobot(HitRobotEvent e)
	{
			
	}

	
	@Override
	public final void onHitByBullet(HitByBulletEvent e)
	{
		// The bullet's position is logged as the hit point, while the wave match compares the
		// front radius against our own distance from the origin, with the same 50-unit and speed
		// tolerances.
		Point2D.Double bulletHitPoint = new Point2D.Double(e.getBullet().getX(), e.getBullet().getY());
		String enemyName = e.getBullet().getName();
	
		EnemyInfo ei;
		// Bullets from enemies never scanned or hit are ignored.
		if (this.enemies.containsKey(enemyName))
		{
			Iterator it2;
			if (!(ei = (EnemyInfo)this.enemies.get(enemyName)).waves.isEmpty())
			{
				Wave w = null;
				for (int i = 0; i < ei.waves.size(); i++)
				{
					Wave w2 = (Wave)ei.waves.get(i);

					if (Math.abs((time - w2.fireTime) * w2.bulletSpeed - this.myPosition.distance(w2.origin)) < 50 && Math.abs(Rules.getBulletSpeed(e.getBullet().getPower()) - w2.bulletSpeed) < 0.001)
					{
						w = w2;
						break;
					}					
				}
				
				if (w != null)
				{
					WaveSurfer.logHit(w, bulletHitPoint);
					ei.waves.remove(ei.waves.lastIndexOf(w));
					for(it2 = ei.waves.iterator(); it2.hasNext(); Wave.refresh((Wave)it2.next()));
					return;
				}					
			}		
		}
	}

	
	@Override
	public final void onPaint(Graphics2D g)
	{
		g.setColor(Color.RED);
		for (Iterator ep = this.enemies.keySet().iterator(); ep.hasNext(); )
		{
			Iterator it2;
			for (it2 = ((EnemyInfo)this.enemies.get(ep.next())).waves.iterator(); it2.hasNext(); )
			{
				Wave w = (Wave)it2.next();
				// Danger extremes over all 141 bins set the bounds for the color bands.
				double minDanger = Double.POSITIVE_INFINITY;
				double maxDanger = Double.NEGATIVE_INFINITY;
				
				double maxEscapeAngle = EventDispatcher.escapeAngle(w.bulletSpeed);
				
				for(int i = 0; i < 141; i++)
				{
					minDanger = Math.min(w.danger[i], minDanger);
					maxDanger = Math.max(w.danger[i], maxDanger);
				}
				
				// Draws about 101 sample dots across the escape angle on the wave's current front,
				// blue where the bin is blocked.
				for(double angle = w.heading - maxEscapeAngle; angle <= w.heading + maxEscapeAngle; angle += maxEscapeAngle/50)
				{
					int b = WaveSurfer.guessFactorIndex(w, angle);
					double danger = w.danger[b];
					if (w.blocked[b] == 1)
					{
						g.setColor(Color.BLUE);
					} else if (danger > EventDispatcher.lerp(minDanger, maxDanger, 0.5)) {
						if (danger > EventDispatcher.lerp(minDanger, maxDanger, 0.25))
						{
							g.setColor(Color.RED);
						} else {
							g.setColor(Color.ORANGE);
						}
					} else if (danger > EventDispatcher.lerp(minDanger, maxDanger, 0.75))
					{
						g.setColor(Color.YELLOW);
					} else {
						g.setColor(Color.GREEN);
					}
					Point2D.Double p2 = EventDispatcher.project(w.origin, angle, w.bulletSpeed * (time - w.fireTime));
					g.fillOval((int)p2.x - 2, (int)p2.y - 2, 4, 4);
				}
			}
		}
		g.setColor(Color.GREEN);
		// Simulated path points as green squares, then our bullets as a dot one tick back with a
		// line to the current position.
		for (Iterator it2 = this.pathPoints.iterator(); it2.hasNext() ;)
		{
			Point2D.Double p = (Point2D.Double)it2.next();
			g.drawRect((int)p.x - 2, (int)p.y - 2, 4, 4);
		}

		g.setColor(Color.DARK_GRAY);
		for (Iterator it2 = this.bullets.iterator(); it2.hasNext();)
		{
			FiredBullet b = (FiredBullet)it2.next();
			Point2D.Double currentPosition = EventDispatcher.project(b.origin, b.heading, b.velocity * (time - b.fireTime));
			Point2D.Double lastPostion = EventDispatcher.project(b.origin, b.heading, b.velocity * (time - 1 - b.fireTime));
			g.fillOval((int)lastPostion.x - 2, (int)lastPostion.y - 2, 4, 4);
			g.drawLine((int)lastPostion.x, (int)lastPostion.y, (int)currentPosition.x, (int)currentPosition.y);
			
		}
	}


	@Override
	public final void onRoundStart(int n)
	{
		// Resets per-round state but keeps each enemy's stats and waveCount, so learned danger
		// carries into the next round; energy restarts at 100.
		for (Iterator ep = this.enemies.keySet().iterator(); ep.hasNext(); )
		{
			EnemyInfo ei;
			(ei = (EnemyInfo)this.enemies.get(ep.next())).active = false;
			ei.waves.clear();
			ei.headings.clear();
			ei.velocities.clear();
			ei.energy = 100.0;
		}
		this.pathPoints.clear();
		this.bullets.clear();
	}


	@Override
	public final void execute()
	{
		// Find the closest wave that has not passed us yet
		Wave closestWave = null;
		double closestWaveTime = Double.POSITIVE_INFINITY;
		for (Iterator it2 = this.enemies.keySet().iterator(); it2.hasNext();)
		{
			EnemyInfo ei = (EnemyInfo)this.enemies.get(it2.next());
			for (int i = 0; i < ei.waves.size(); i++)
			{
				double t; 
				Wave w = (Wave)ei.waves.get(i);
				// t is the gap between us and the wave front; only waves still more than one tick
				// of travel away count, e.g. at speed 14 a gap of 30 qualifies and 10 does not.
				if ((t = this.myPosition.distance(w.origin) - w.bulletSpeed * (time - w.fireTime)) > w.bulletSpeed && t < closestWaveTime)
				{
					
					closestWaveTime = t;
					closestWave = w;
				}
			}
		}
		
		// There are no enemy waves moving toward us yet
		if (closestWave == null)
		{
			// Locate the nearest enemy position
			double distance = Double.POSITIVE_INFINITY;
			// With no active enemy, angle stays 0 and distance stays infinite, so the far offset
			// is used.
			double angle = 0;
			for (Iterator ep = this.enemies.keySet().iterator(); ep.hasNext();)
			{
				
				EnemyInfo ei;
				if ((ei = (EnemyInfo)this.enemies.get(ep.next())).active)
				{
					double distToEnemy;
					if ((distToEnemy = this.myPosition.distance(ei.position)) < distance)
					{
						angle = EventDispatcher.angleTo(this.myPosition, ei.position);
						distance = distToEnemy;
					}
				}
			}
			
			boolean far = distance > 250;
			// Targets 170 away start at a right angle to the enemy bearing, minus 0.1 when farther
			// than 250 and plus 0.7 when closer, then the offset shrinks by 0.02 until the target
			// is inside the field.
			double angleOffset = Math.PI/2 + (far ? -0.1 : 0.7);
			Point2D.Double target;
			while(!this.battlefield.contains(target = EventDispatcher.project(this.myPosition, angle + this.direction * (angleOffset -= 0.02), 170)));
			// If walls pushed the offset below PI/3.5 (about 0.9 rad), the orbit direction flips
			// for the next call.
			if (angleOffset < Math.PI/3.5)
			{
				this.direction = -this.direction;
			}
			movement.moveTo(target);
			return;
		}
			
		{
			// Cleared here so only this decision's simulated paths are painted.
			this.pathPoints.clear();
			Wave w = closestWave;
			Wave doubleWave = null;
			// Second-closest unpassed wave by the same gap test, passed to evaluateDanger as the
			// follow-up wave.
			closestWaveTime = Double.POSITIVE_INFINITY;
			for (Iterator it2 = this.enemies.keySet().iterator(); it2.hasNext();)
			{
				double t; 
				EnemyInfo ei = (EnemyInfo)this.enemies.get(it2.next());
				for (int i = 0; i < ei.waves.size(); i++)
				{
					Wave w2 = (Wave)ei.waves.get(i);
					if (w2 == w)
					{
						continue;
					}
					if ((t = this.myPosition.distance(w2.origin) - w2.bulletSpeed * (time - w2.fireTime)) > w2.bulletSpeed && t < closestWaveTime)
					{
						doubleWave = w2;
						closestWaveTime = t;
					}
				}
			}
			
			// Dangers for stopping (0) and for orbiting in directions -1 and +1.
			double totals[] = new double[] { evaluateDanger(closestWave, doubleWave, 0), evaluateDanger(closestWave, doubleWave, -1), evaluateDanger(closestWave, doubleWave, 1) };
	
			double angleFromEnemy = EventDispatcher.angleTo(closestWave.enemy.position, this.myPosition);
			// When stopping is safest, the robot still aims along the +1 orbit angle but with max
			// velocity 0, so it brakes.
			if (totals[0] < totals[1] && totals[0] < totals[2])
			{
				double treshold = Math.PI * 0.4;
				steerTo(findClearAngle(this.myPosition, angleFromEnemy + treshold, 1), 0);
				return;
			}
	
			// Otherwise drives at full speed along the cheaper orbit, 0.4*PI off the line from the
			// enemy and adjusted by findClearAngle; a tie goes to +1.
			if (totals[1] < totals[2])
			{
				double treshold = Math.PI * 0.4;
				steerTo(findClearAngle(this.myPosition, angleFromEnemy - treshold, -1), 8);
			} else {
				double treshold = Math.PI * 0.4;
				steerTo(findClearAngle(this.myPosition, angleFromEnemy + treshold, 1), 8);
			}
		}
	}

	/**
	 * Drops our bullets whose current position is outside the field and enemy waves whose front is
	 * more than 50 beyond us, then marks the wave bins that a bullet's last-tick segment crosses
	 * within the ring the wave swept this tick.
	 */
	private void pruneStale()
	{
		int i;
		for (i = 0; i < this.bullets.size(); i++)
		{
			FiredBullet b;
			if (!this.battlefield.contains(EventDispatcher.project((b = (FiredBullet)this.bullets.get(i)).origin, b.heading, b.velocity * (time - b.fireTime))))
			{
				this.bullets.remove(i);
				// Stepping back keeps the index on the element that moved into the removed slot.
				i--;
			}			
		}
		Iterator it2;
		for (it2 = this.enemies.keySet().iterator(); it2.hasNext();)
		{
			EnemyInfo ei = (EnemyInfo)this.enemies.get(it2.next());
			for(i = 0; i < ei.waves.size(); i++)
			{
				Wave w;
				if ((time - (w = (Wave)ei.waves.get(i)).fireTime) * w.bulletSpeed > this.myPosition.distance(w.origin) + 50)
				{
					ei.waves.remove(i);
					i--;
				}
			}
		}	
		
		for (it2 = this.enemies.keySet().iterator(); it2.hasNext();)
		{
			EnemyInfo ei = (EnemyInfo)this.enemies.get(it2.next());
			Iterator waveIterator = ei.waves.iterator();
			while(waveIterator.hasNext())
			{
				Wave w = (Wave)waveIterator.next();
				Iterator it4 = this.bullets.iterator();
				while(it4.hasNext())
				{
					Point2D.Double p1;
					Point2D.Double p2;
					FiredBullet b;
					// A bullet crosses the ring when it is now inside the current front and one
					// tick back was on or outside the previous front.
					if ((p2 = EventDispatcher.project((b = (FiredBullet)it4.next()).origin, b.heading, b.velocity * (time - b.fireTime))).distance(w.origin) <= (time - w.fireTime) * w.bulletSpeed && (p1 = EventDispatcher.project(b.origin, b.heading, b.velocity * (time - 1 - b.fireTime))).distance(w.origin) >= (time - 1 - w.fireTime) * w.bulletSpeed)
					{
						Circle circle2;
						Segment segment;
						Point2D.Double[] iPoints2 = new Point2D.Double[0];
						Point2D.Double[] iPoints1 = new Point2D.Double[0];
						Circle circle1;
						// Four cases by where the segment ends lie relative to the two front
						// radii: crossing both circles uses both intersections; otherwise the
						// segment is cut at the one circle it crosses, or used whole when it lies
						// in the ring.
						if (p1.distance(w.origin) > (time - w.fireTime) * w.bulletSpeed && p2.distance(w.origin) < (time - 1 - w.fireTime) * w.bulletSpeed)
						{
							circle2 = new Circle(w.origin, (time - w.fireTime) * w.bulletSpeed);
							circle1 = new Circle(w.origin, (time - 1 - w.fireTime) * w.bulletSpeed);
							segment = new Segment(p1, p2);
							iPoints1 = circle2.intersect(segment);
							iPoints2 = circle1.intersect(segment);
							
							AngleRange ar = new AngleRange(EventDispatcher.angleTo(w.origin, iPoints1[0]), EventDispatcher.angleTo(w.origin, iPoints2[0]));
							int fi = WaveSurfer.guessFactorIndex(w, ar.start());
							int fe = WaveSurfer.guessFactorIndex(w, ar.end());
							// Min and max order the bin range, so the loop works whichever way the
							// angle range runs.
							int start = Math.min(fi, fe);
							int end = Math.max(fi, fe);
							for(int i3 = start; i3 <= end; i3++)
							{
								w.blocked[i3] = 1;
							}
						} else {
							if (p1.distance(w.origin) <= (time - w.fireTime) * w.bulletSpeed && p2.distance(w.origin) < (time - 1 - w.fireTime) * w.bulletSpeed)
							{
								circle1 = new Circle(w.origin, (time - 1 - w.fireTime) * w.bulletSpeed);
								segment = new Segment(p1, p2);
								iPoints1 = circle1.intersect(segment);

								AngleRange ar = new AngleRange(EventDispatcher.angleTo(w.origin, p1), EventDispatcher.angleTo(w.origin, iPoints1[0]));
								int fi = WaveSurfer.guessFactorIndex(w, ar.start());
								int fe = WaveSurfer.guessFactorIndex(w, ar.end());
								int start = Math.min(fi, fe);
								int end = Math.max(fi, fe);
								for(int i3 = start; i3 <= end; i3++)
								{
									w.blocked[i3] = 1;
								}
							} else {
								if (p1.distance(w.origin) > (time - w.fireTime) * w.bulletSpeed && p2.distance(w.origin) >= (time - 1 - w.fireTime) * w.bulletSpeed)
								{
									circle2 = new Circle(w.origin, (time - w.fireTime) * w.bulletSpeed);
									segment = new Segment(p1, p2);
									iPoints2 = circle2.intersect(segment);
									
									AngleRange ar = new AngleRange(EventDispatcher.angleTo(w.origin, p1), EventDispatcher.angleTo(w.origin, iPoints2[0]));
									int fi = WaveSurfer.guessFactorIndex(w, ar.start());
									int fe = WaveSurfer.guessFactorIndex(w, ar.end());
									int start = Math.min(fi, fe);
									int end = Math.max(fi, fe);
									for(int i3 = start; i3 <= end; i3++)
									{
										w.blocked[i3] = 1;
									}
								} else {
									AngleRange ar = new AngleRange(EventDispatcher.angleTo(w.origin, p1), EventDispatcher.angleTo(w.origin, p2));
									int fi = WaveSurfer.guessFactorIndex(w, ar.start());
									int fe = WaveSurfer.guessFactorIndex(w, ar.end());
									int start = Math.min(fi, fe);
									int end = Math.max(fi, fe);
									for(int i3 = start; i3 <= end; i3++)
									{
										w.blocked[i3] = 1;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps an absolute angle to a bin: the normalized offset from the wave heading, divided by the
	 * escape angle and signed by wave direction, gives a factor around -1..1.
	 */
	private static int guessFactorIndex(Wave w, double location)
	{
		double offsetAngle = location - w.heading;
		double factor = Utils.normalRelativeAngle(offsetAngle)/EventDispatcher.escapeAngle(w.bulletSpeed) * w.direction;
		return WaveSurfer.binIndex(factor);
	}
	
	public static int binIndex(double factor)
	{
		// 141 bins: factor 0 maps to 70, -1 to 0, 1 to 140, 0.5 to 105; larger factors are clamped
		// and the cast truncates.
		return (int)EventDispatcher.clamp(0, factor * 70 + 70, 140);
	}

	private static void logHit(Wave ownWave, Point2D.Double bulletHit)
	{
		// Stores the hit's guess factor under the wave's features, clamped to -1..1 rather than
		// binned; a hit at half the escape angle on the direction side logs 0.5.
		ownWave.enemy.stats.add(ownWave.features, Double.valueOf(EventDispatcher.clamp(-1, Utils.normalRelativeAngle(EventDispatcher.angleTo(ownWave.origin, bulletHit) - ownWave.heading) / EventDispatcher.escapeAngle(ownWave.bulletSpeed) * ownWave.direction, 1)));
	}
	
	/**
	 * Returns the angle unchanged when a 150-unit step along it stays in the field. Otherwise it
	 * rotates by sign*0.07 until inside, backs off in 0.007 steps until outside, then advances in
	 * 0.0007 steps, ending on the first inside angle at that resolution.
	 */
	private double findClearAngle(Point2D.Double origin, double angle, int sign)
	{
		if (!this.battlefield.contains(EventDispatcher.project(origin, angle, 150)))
		{
			do
			{
				angle += sign * 0.07;
			} while(!this.battlefield.contains(EventDispatcher.project(origin, angle, 150)));
			while(this.battlefield.contains(EventDispatcher.project(origin, angle, 150)))
			{
				angle -= sign * 0.007;
			}
			while(!this.battlefield.contains(EventDispatcher.project(origin, angle, 150)))
			{
				angle += sign * 0.0007;
			}
		}
		return angle;
	}
	
	/**
	 * Simulates our motion tick by tick, orbiting the wave's enemy in the given direction or
	 * braking when direction is 0, until the wave front reaches the simulated point or 500 ticks
	 * pass. Returns position, tick count, velocity and heading so a second path can continue from
	 * that state.
	 */
	private Object[] simulatePath(Wave w, int direction, int ticks, Point2D.Double origin, double velocity, double heading)
	{
		Point2D.Double startPoint = (Point2D.Double)origin.clone();
		double currentTickVelocity = velocity;
		double currentTickHeading = heading;	
		int currentTicks = ticks;
		Object result[] = new Object[4];

		boolean stop = false;
		if(direction == 0)
		{
			direction = 1;
			// Stopping still steers by the +1 orbit angle; only the velocity update differs.
			stop = true;
		}
		
		boolean hit = false;
		do
		{
			double walkingStickAngle = Math.PI * 0.4;
			double angle = findClearAngle(startPoint, EventDispatcher.angleTo(w.enemy.position, startPoint) + direction * walkingStickAngle, direction);
			double angleToEnemy = angle - currentTickHeading;
			int moveDirection = 1;

			// When the target angle is behind, the simulated robot drives backward instead of
			// turning around.
			if (Math.cos(angleToEnemy) < 0)
			{
				angleToEnemy += Math.PI;
				moveDirection = -1;
			}

			angleToEnemy = Utils.normalRelativeAngle(angleToEnemy);
			// The turn limit shrinks with speed: the factor is 40 at rest and 16 at speed 8.
			double maxTurning = 0.004363323129985824 * (40 - 3 * Math.abs(currentTickVelocity));
			double newHeading = currentTickHeading + EventDispatcher.clamp(-maxTurning, angleToEnemy, maxTurning);
			currentTickHeading = Utils.normalRelativeAngle(newHeading);
			double disiredVelocity;
			int velocityDirection;
			
			// If surfer decide to stop
			if(stop)
			{
				// Braking takes 2 off the speed per tick, snapping to 0 once within 2.
				if(Math.abs(currentTickVelocity) <= 2)
				{
					currentTickVelocity = 0;
				} else {
					currentTickVelocity += -2 * Math.signum(currentTickVelocity);
				}
			} else {
				// If we need to change direction
				if(moveDirection * currentTickVelocity < 0)
				{
					velocityDirection = moveDirection * 2;
				} else {
					velocityDirection = moveDirection;
				}
				disiredVelocity = currentTickVelocity + velocityDirection;
				currentTickVelocity = EventDispatcher.clamp(-8, disiredVelocity, 8);
			}

			// Store the points we have passed, so later we can paint them along with waves
			pathPoints.add(startPoint);
			// Move the robot to the updated position
			Point2D.Double projected = EventDispatcher.project(startPoint, currentTickHeading, currentTickVelocity);
			startPoint = projected;
			currentTicks++;
			// Stop once the wave front has reached the simulated position
			double waveFrontLocation = (time - w.fireTime) * w.bulletSpeed + currentTicks * w.bulletSpeed + w.bulletSpeed;
			if(projected.distance(w.origin) < waveFrontLocation)
			{
				hit = true;
			}
		} while(!hit && currentTicks < 500);
		result[0] = startPoint;
		result[1] = Integer.valueOf(currentTicks);
		result[2] = Double.valueOf(currentTickVelocity);
		result[3] = Double.valueOf(currentTickHeading);
		return result;
	}
	
	/**
	 * Adds the first wave's danger at the simulated reach point to the lowest danger the second
	 * wave offers there, whether staying at that point or orbiting either way from the first
	 * path's end state.
	 */
	private double evaluateDanger(Wave w, Wave w2, int direction)
	{
		Object result[] = simulatePath(w, direction, 0, this.myPosition, robot.getVelocity(), robot.getHeadingRadians());
		Point2D.Double startPoint = (Point2D.Double)result[0];
		int currentTicks = ((Integer)result[1]).intValue();
		double currentTickVelocity = ((Double)result[2]).doubleValue();
		double currentTickHeading = ((Double)result[3]).doubleValue();
		double line1Danger = dangerAt(w, startPoint);
		if(w2 != null)
		{
			Object r1[] = simulatePath(w2, 1, currentTicks, startPoint, currentTickVelocity, currentTickHeading);
			Object r2[] = simulatePath(w2, -1, currentTicks, startPoint, currentTickVelocity, currentTickHeading);
			Point2D.Double startPoint1 = (Point2D.Double)r1[0];
			Point2D.Double startPoint2 = (Point2D.Double)r2[0];
			return line1Danger +  Math.min(dangerAt(w2, startPoint), Math.min(dangerAt(w2, startPoint1), dangerAt(w2, startPoint2)));			
		}
		return line1Danger;
	}

	private static double dangerAt(Wave w, Point2D.Double p)
	{
		// Sums unblocked bin dangers across the span EventDispatcher.angleRange gives from the
		// wave origin to p; blocked bins add nothing.
		AngleRange angleRange = EventDispatcher.angleRange(w.origin, p);
		int firstPoint = WaveSurfer.guessFactorIndex(w, angleRange.start());
		int secondPoint = WaveSurfer.guessFactorIndex(w, angleRange.end());
		double danger = 0;
		for(int i = Math.min(firstPoint, secondPoint); i <= Math.max(firstPoint, secondPoint); i++)
		{
			if(w.blocked[i] == 0)
			{
				danger += w.danger[i];
			}
		}
		return danger;
	}

	private void steerTo(double angle, double velocity)
	{
		// Takes the shorter way to the angle: beyond 90 degrees it turns toward the reversed
		// heading and backs up.
		double delta = Utils.normalRelativeAngle(angle - robot.getHeadingRadians());
		if (Math.abs(delta) > Math.PI / 2)
		{
			if(delta < 0)
			{
				robot.setTurnRightRadians(delta + Math.PI);
			} else {
				robot.setTurnLeftRadians(Math.PI - delta);
			}
			robot.setBack(100);
		} else {
			if(delta < 0)
			{
				robot.setTurnLeftRadians(-1*delta);
			} else {
				robot.setTurnRightRadians(delta);
			}
			robot.setAhead(100);
		}

		// Distance is fixed at 100 per call, so the velocity argument alone sets the speed; 0
		// makes the robot brake.
		robot.setMaxVelocity(velocity);
	}
	
	
	@Override
	public final void onCustomEvent(CustomEvent e)
	{
		
	}
	
	
	@Override
	public final void onBulletFired(BulletFiredEvent e)
	{
		FiredBullet bullet;
		(bullet = new FiredBullet(this)).origin = new Point2D.Double(e.getBullet().getX(), e.getBullet().getY());
		bullet.fireTime = e.getTime();
		bullet.heading = e.getBullet().getHeadingRadians();
		bullet.power = e.getBullet().getPower();
		bullet.velocity = e.getBullet().getVelocity();
		this.bullets.add(bullet);
	}


	
	@Override
	public final void onBulletEvent(FireEvent f)
	{
		
	}


	
	@Override
	public final void onMessageReceived(MessageEvent e)
	{
		
	}


	
	@Override
	public final void onBattleEnded(BattleEndedEvent e)
	{
		

	}


	
	@Override
	public final void onWin(WinEvent e)
	{
		

	}


	
	@Override
	public final void onDeath(DeathEvent e)
	{
		

	}
}
