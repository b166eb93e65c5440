/*
 * Checks DangerTable's nearest-neighbour search against a brute-force scan, its history limit and
 * its handling of NaN coordinates, and checks that BoundedMaxHeap keeps the smallest keys it is
 * offered. The brute force uses the table's own distance, so both sides share one metric.
 */
package cb.mega.surf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class KdTreeTest {

	@Test
	public void nearestFindsTheDistancesOfABruteForceSearch() {
		// A fixed seed makes every run draw the same points and queries.
		Random random = new Random(7);
		// Three dimensions; a null limit keeps every point, unlike the limit of 30 below.
		DangerTable tree = new DangerTable(3, null);
		List<double[]> points = new ArrayList<double[]>();
		for (int i = 0; i < 3000; i++) {
			// Every third point is the same, so a leaf fills with copies and doubles its capacity
			double[] p = i % 3 == 0 ? new double[] { 0.5, 0.5, 0.5 }
					: new double[] { random.nextDouble(), random.nextDouble(), random.nextDouble() };
			points.add(p);
			tree.add(p, Integer.valueOf(i));
		}
		for (int q = 0; q < 100; q++) {
			// The first query sits on the 1000 copies, so all 20 nearest are at distance zero.
			double[] target = q == 0 ? new double[] { 0.5, 0.5, 0.5 }
					: new double[] { random.nextDouble(), random.nextDouble(), random.nextDouble() };
			double[] expected = new double[points.size()];
			for (int i = 0; i < expected.length; i++) {
				expected[i] = tree.distance(points.get(i), target);
			}
			Arrays.sort(expected);
			List found = tree.nearest(target, 20, false);
			double[] actual = new double[found.size()];
			for (int i = 0; i < actual.length; i++) {
				actual[i] = ((Sample) found.get(i)).distance;
			}
			Arrays.sort(actual);
			// Only sorted distances are compared, so which of several tied points was chosen does
			// not matter.
			assertArrayEquals(Arrays.copyOf(expected, 20), actual, 0);
		}
	}

	@Test
	public void theOldestPointLeavesOnceTheHistoryLimitIsPassed() {
		// With a limit of 30, the 31st add pushes out the first point, value 0, so the point
		// nearest 0 carries value 1.
		DangerTable tree = new DangerTable(1, Integer.valueOf(30));
		for (int i = 0; i < 31; i++) {
			tree.add(new double[] { i }, Integer.valueOf(i));
		}
		assertEquals(30, tree.size());
		assertEquals(Integer.valueOf(1), ((Sample) tree.nearest(new double[] { 0 }, 1, false).get(0)).value);
	}

	/**
	 * The timeout turns an endless split loop into a failure rather than a hang.
	 */
	@Test(timeout = 10000)
	public void aNaNCoordinateAddsNothingToTheDistance() {
		DangerTable tree = new DangerTable(2, null);
		// More than a leaf holds, all alike but for the NaN: the leaf must grow, not split forever
		for (int i = 0; i < 30; i++) {
			tree.add(new double[] { Double.NaN, 3 }, "p");
		}
		assertEquals(30, tree.size());
		// Only the second coordinate counts: (3 − 0)² = 9, so distances are squared and NaN terms
		// add nothing.
		assertEquals(9, ((Sample) tree.nearest(new double[] { 5, 0 }, 1, false).get(0)).distance, 0);
	}

	@Test
	public void boundedMaxHeapKeepsTheSmallestKeys() {
		BoundedMaxHeap heap = new BoundedMaxHeap(10);
		Random random = new Random(3);
		double[] offered = new double[200];
		for (int i = 0; i < offered.length; i++) {
			if (i < 10) {
				// Until ten keys are held the heap reports +∞, so any offer is taken.
				assertEquals(Double.POSITIVE_INFINITY, heap.maxKey(), 0);
			}
			offered[i] = random.nextDouble();
			heap.offer(offered[i], null);
		}
		Arrays.sort(offered);
		// Only the first count slots of keys are live, held in heap order, hence the sort.
		double[] kept = Arrays.copyOf(heap.keys, heap.count);
		Arrays.sort(kept);
		assertArrayEquals(Arrays.copyOf(offered, 10), kept, 0);
		// The largest kept key is the tenth smallest offered.
		assertEquals(offered[9], heap.maxKey(), 0);
	}
}
