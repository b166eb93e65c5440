/*
 * Child node made when a leaf splits; searches call only the root's metric, so these overrides
 * throw.
 */
package cb.mega.surf;

final class KdSubtree extends KdTree {
	
	KdSubtree(KdTree tree, KdTree parent, boolean right) {
		super(parent);
	}

	@Override
	protected final double distance(double[] pos1, double[] pos2) {
		throw new IllegalStateException();
	}
	
	 @Override
	 protected final double distanceToBox(double[] pos, double[] mins, double[] maxs) {
		 throw new IllegalStateException();
	 }
}
