/*
 * Runs whole battles from files under battles/ and checks the outcome for Remedy: no "Exception"
 * in its output, bullet damage above zero and over 1000 pixels driven. The duel also requires
 * first place and a radar lock, the melee five result entries, and the painted run drawing on more
 * than 100 turns.
 */
package cb.mega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

	@Test
	public void duelFiresMovesLocksRadarAndOutscoresWalls() throws Exception {
		Battle b = Battle.run("battles/duel.battle");
		assertFalse(b.output.toString(), b.output.toString().contains("Exception"));
		assertEquals(b.remedy(), b.results[0]);
		assertTrue(b.remedy().getBulletDamage() > 0);
		assertTrue(b.travelled > 1000);
		// Over 90% of counted duel turns must have the radar on the enemy: with 900 counted turns,
		// at least 811.
		assertTrue(b.radarOnEnemy + " of " + b.duelTurns, b.radarOnEnemy > 0.9 * b.duelTurns);
	}

	@Test
	public void meleeMovesAndFiresAmongFour() throws Exception {
		Battle b = Battle.run("battles/melee.battle");
		assertFalse(b.output.toString(), b.output.toString().contains("Exception"));
		// One entry per robot: Remedy and its four opponents.
		assertEquals(5, b.results.length);
		assertTrue(b.remedy().getBulletDamage() > 0);
		assertTrue(b.travelled > 1000);
	}

	@Test
	public void meleeWithPaintingEnabledSendsGraphics() throws Exception {
		Battle b = Battle.run("battles/melee.battle", true);
		assertFalse(b.output.toString(), b.output.toString().contains("Exception"));
		assertTrue(b.paintedTurns > 100);
	}
}
