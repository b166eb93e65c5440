/*
 * Checks EventDispatcher's static geometry helpers, Circle.intersect and Movement.moveTo against
 * values worked by hand. moveTo is driven through a FakePeer, whose map both feeds the robot's
 * position and speed and records the setMove and setMaxVelocity orders it gives.
 */
package cb.mega.surf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class GeometryTest {

	@Test
	public void helpersGiveTheValuesTheirCommentsState() {
		Point2D.Double origin = new Point2D.Double();
		// Angles run clockwise from north, so projecting 10 at π/2 from the origin lands on (10,
		// 0).
		assertEquals(0, new Point2D.Double(10, 0).distance(EventDispatcher.project(origin, Math.PI / 2, 10)), 1e-12);
		assertEquals(Math.PI / 2, EventDispatcher.angleTo(origin, new Point2D.Double(10, 0)), 0);
		// 1.5 is cut to the third argument, 1.
		assertEquals(1, EventDispatcher.clamp(-1, 1.5, 1), 0);
		// When the first argument exceeds the third, the first one, 2, is returned.
		assertEquals(2, EventDispatcher.clamp(2, 0, 1), 0);
		// With a bullet speed of 11 and a top speed of 8, asin(8 / 11) ≈ 0.814.
		assertEquals(0.814, EventDispatcher.escapeAngle(11), 1e-3);
		// 4 + 0.25 × (8 − 4) = 7.
		assertEquals(7, EventDispatcher.lerp(4, 8, 0.25), 0);

		AngleRange north = EventDispatcher.angleRange(origin, new Point2D.Double(0, 100));
		// Straight north the range lies symmetric about zero, start negative and end positive.
		assertEquals(Math.atan2(-18, 82), north.start(), 1e-12);
		assertEquals(Math.atan2(18, 82), north.end(), 1e-12);
		// Across ±π the start is numerically greater than the end
		AngleRange south = EventDispatcher.angleRange(origin, new Point2D.Double(0, -100));
		// Straight south start is about π − 0.215 and end about −π + 0.215, so start > end.
		assertEquals(Math.atan2(18, -82), south.start(), 1e-12);
		assertEquals(Math.atan2(-18, -82), south.end(), 1e-12);
	}

	@Test
	public void circleIntersectsASegmentWithinItsXRange() {
		Circle circle = new Circle(new Point2D.Double(), 5);
		// A horizontal diameter yields both crossings, the positive x one first.
		assertArrayEquals(new Point2D.Double[] { new Point2D.Double(5, 0), new Point2D.Double(-5, 0) },
				circle.intersect(new Segment(-10, 0, 10, 0)));
		assertArrayEquals(new Point2D.Double[2], circle.intersect(new Segment(-10, 10, 10, 10)));
		assertArrayEquals(new Point2D.Double[] { new Point2D.Double(0, 5), new Point2D.Double(0, -5) },
				circle.intersect(new Segment(0, -10, 0, 10)));
		// The segment runs only from x = 0 to 10, so the crossing at x = −5 is dropped as null.
		assertArrayEquals(new Point2D.Double[] { new Point2D.Double(5, 0), null },
				circle.intersect(new Segment(0, 0, 10, 0)));
	}

	@Test
	public void moveToDrivesForwardOrBackwardAndSlowsNearAWall() {
		FakePeer peer = new FakePeer();
		peer.put("getX", 400.0);
		peer.put("getY", 300.0);
		Movement movement = new Movement(peer.robot);
		movement.moveTo(new Point2D.Double(400, 400));
		// A target 100 ahead gives setMove 100; one 100 behind gives −100, driving backward rather
		// than turning round.
		assertEquals(100, (Double) peer.get("setMove"), 1e-9);
		movement.moveTo(new Point2D.Double(400, 200));
		assertEquals(-100, (Double) peer.get("setMove"), 1e-9);

		// Turning while driving north: full speed in the open, less close to the top wall
		peer.put("getBodyTurnRemaining", 0.1);
		// Reporting a turn and distance still left makes moveTo compute a velocity cap.
		peer.put("getDistanceRemaining", 100.0);
		movement.moveTo(new Point2D.Double(400, 550));
		double open = (Double) peer.get("setMaxVelocity");
		// 30 below the top edge of the 600-high field.
		peer.put("getY", 570.0);
		movement.moveTo(new Point2D.Double(400, 580));
		assertTrue(open + " then " + peer.get("setMaxVelocity"), (Double) peer.get("setMaxVelocity") < open);
	}
}
