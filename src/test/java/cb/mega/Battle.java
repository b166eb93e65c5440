/*
 * Runs a battle described by a properties file through the Robocode engine, with a Battle instance
 * as its listener, and measures the robot whose name starts with "cb.mega.Remedy" on every turn.
 * The per-turn measures are its printed output, how far it drove, the turns on which it drew, and,
 * in a duel, how often its radar pointed at the enemy. run blocks until the battle is over and
 * closes the engine, so every field is final when it returns. results is set only when the battle
 * completes, and remedy() reads it.
 */
package cb.mega;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/** Runs a battle file through Robocode's engine and keeps what Remedy did and printed. */
final class Battle extends BattleAdaptor {

	/**
	 * Remedy's output snapshot for each turn, plus any engine error text; tests search it for
	 * "Exception".
	 */
	final StringBuilder output = new StringBuilder();
	/**
	 * Sorted by the engine, so index 0 is first place; it stays null until onBattleCompleted runs.
	 */
	BattleResults[] results;
	/**
	 * Sum of |velocity| over every turn, so it is the distance driven in pixels, forward or
	 * backward alike.
	 */
	double travelled;
	/**
	 * duelTurns counts duel turns after turn 10, radarOnEnemy is the part of those with the radar
	 * within 45° of the enemy, and paintedTurns counts turns whose graphics buffer holds more than
	 * one byte.
	 */
	int duelTurns, radarOnEnemy, paintedTurns;
	private boolean paint;

	/**
	 * Painting stays off, so paintedTurns is not expected to grow.
	 */
	static Battle run(String file) throws IOException {
		return run(file, false);
	}

	/** With paint, painting is enabled for Remedy, as Robocode's Paint button does. */
	static Battle run(String file, boolean paint) throws IOException {
		// A missing key below yields null and makes its parse call throw.
		Properties p = new Properties();
		try (FileReader reader = new FileReader(file)) {
			p.load(reader);
		}
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		Battle battle = new Battle();
		battle.paint = paint;
		engine.addBattleListener(battle);
		// The final true makes runBattle wait until the battle is over, so the listener has seen
		// every turn and the completion before engine.close().
		engine.runBattle(new BattleSpecification(Integer.parseInt(p.getProperty("robocode.battle.numRounds")),
				Long.parseLong(p.getProperty("robocode.battle.rules.inactivityTime")),
				Double.parseDouble(p.getProperty("robocode.battle.gunCoolingRate")),
				new BattlefieldSpecification(Integer.parseInt(p.getProperty("robocode.battleField.width")),
						Integer.parseInt(p.getProperty("robocode.battleField.height"))),
				engine.getLocalRepository(p.getProperty("robocode.battle.selectedRobots"))), true);
		engine.close();
		return battle;
	}

	/**
	 * Matches by team leader name prefix; needs run to have finished so results is set, and fails
	 * the calling test if Remedy is absent.
	 */
	BattleResults remedy() {
		for (BattleResults r : results) {
			if (r.getTeamLeaderName().startsWith("cb.mega.Remedy")) {
				return r;
			}
		}
		throw new AssertionError("Remedy took no part");
	}

	@Override
	public void onTurnEnded(TurnEndedEvent e) {
		// Remedy must be among the snapshot's robots, since me is dereferenced without a check
		// below.
		IRobotSnapshot me = null, enemy = null;
		int alive = 0;
		// Remedy is taken whatever its state; enemy ends as the last living other robot, and alive
		// counts all of them.
		for (IRobotSnapshot r : e.getTurnSnapshot().getRobots()) {
			if (r.getName().startsWith("cb.mega.Remedy")) {
				me = r;
			} else if (r.getState() != RobotState.DEAD) {
				enemy = r;
				alive++;
			}
		}
		output.append(me.getOutputStreamSnapshot());
		// The engine's own classes stand in its class loader, so they are reached by reflection
		try {
			// Once the manager has enabled painting, isPaintEnabled turns true and the reflective
			// lookup is skipped on later turns.
			if (paint && !me.isPaintEnabled()) {
				ClassLoader engine = me.getClass().getClassLoader();
				// Fetches IBattleManager from the engine's component container through the
				// snapshot's own class loader, then enables painting for Remedy's index.
				Object manager = Class.forName("net.sf.robocode.core.Container", true, engine).getMethod("getComponent", Class.class)
						.invoke(null, Class.forName("net.sf.robocode.battle.IBattleManager", true, engine));
				manager.getClass().getMethod("setPaintEnabled", int.class, boolean.class).invoke(manager, me.getRobotIndex(), true);
			}
			// A turn without drawing leaves a one-byte buffer
			byte[] graphics = (byte[]) me.getClass().getMethod("getGraphicsCalls").invoke(me);
			// A null or one-byte buffer means nothing was drawn this turn.
			if (graphics != null && graphics.length > 1) {
				paintedTurns++;
			}
		} catch (ReflectiveOperationException x) {
			// onTurnEnded declares no checked exceptions, so reflection failures are rethrown
			// unchecked and abort the battle.
			throw new IllegalStateException(x);
		}
		travelled += Math.abs(me.getVelocity());
		// In a duel, count the turns on which the radar points at the enemy
		if (e.getTurnSnapshot().getRobots().length == 2 && alive == 1 && e.getTurnSnapshot().getTurn() > 10) {
			duelTurns++;
			// atan2(dx, dy) measures clockwise from north, as Robocode headings do: an enemy 100
			// due east gives atan2(100, 0) = π/2.
			double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
			// normalRelativeAngle folds the difference into ±π, so bearings of 6.2 and 0.1 differ
			// by about 0.18, not 6.1, and count as on target.
			if (Math.abs(Utils.normalRelativeAngle(bearing - me.getRadarHeading())) < Math.PI / 4) {
				radarOnEnemy++;
			}
		}
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e.getSortedResults();
	}

	@Override
	public void onBattleError(BattleErrorEvent e) {
		// Kept with the output so the tests' search for "Exception" also fails on engine errors.
		output.append(e.getError());
	}
}
