/*
 * Gives KdTree its metric: squared Euclidean distance between two points and from a point to a
 * node's bounding box, where a dimension whose difference is NaN adds nothing.
 */
package cb.mega.surf;

/**
 *	A kd-tree using squared Euclidean distance; NaN differences are ignored.
 */
public final class DangerTable extends KdTree {

	public DangerTable(int dimensions, Integer historyLimit) {
		super(dimensions, historyLimit);
	}
	
	@Override
	protected final double distance(double[] pos1, double[] pos2) {
		double output = 0D;
		double d;
		for(int i = 0; i < pos1.length; i++) {
			if (!Double.isNaN(d = pos1[i] - pos2[i])) {
				output += d * d;
			}
		}
		return output;
	}
	
	 @Override
	 protected final double distanceToBox(double[] pos, double[] mins, double[] maxs) {
		double output = 0D;
        double difference;
		for(int i = 0; i < pos.length; i++) {
            // A coordinate inside [mins, maxs], or compared against NaN bounds, adds zero; e.g.
            // pos (3, 0.5) against box (0..1, 0..1) gives 4.
            difference = 0D;
            if (pos[i] > maxs[i]) {
                difference = pos[i] - maxs[i];
            } else if (pos[i] < mins[i]) {
                difference = pos[i] - mins[i];   
            }

            if (!Double.isNaN(difference)) {
                output += difference * difference;
            }
		}
		return output;
	}
}
