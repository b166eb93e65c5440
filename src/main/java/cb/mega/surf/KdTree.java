package cb.mega.surf;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *	Kd tree is a k-dimensional binary tree. Each internal node splits its points on one
 *	dimension, chosen as the widest dimension of the node's bounding box when a leaf fills up.
 *
 *	Points are kept by storing their raw coordinates in an array. Each point is tied to an Object,
 *	which is returned in the Sample objects of the list produced by a nearest neighbour search.
 *
 *	If a history limit is given, the oldest point is removed once the tree holds more points
 *	than the limit.
 *
 *	To use this class, implement the two abstract methods distance() and distanceToBox()
 *	with the metric wanted for the space.
 */
public abstract class KdTree {

		/**
		 * Null only on the root.
		 */
		private final KdTree parent;
		private final int dimensions;
		private VisitState visitState;
		
		/**
		 * Exists only on a root built with a history limit.
		 */
		private final LinkedList history; //points of the tree in the order they were added
		private final Integer historyLimit;
		
		/**
		 * A non-null array marks a leaf. Splitting nulls it, and add, remove and nearest all test
		 * this.
		 */
		private double[][] points; //elements are kept on leaves only
		private Object[] values;
		/**
		 * On an internal node, this is the count of all points below it.
		 */
		private int size;                
		private KdTree left, right;    //children of this node
		private int splitDim;             //0..dimensions-1, which dimension we should split in
		private double splitValue;          //coordinates <= split on left, > on right
		
		private double[] mins, maxs;    //bounding box of the points below this node
		/**
		 * The first point sets the bounds without clearing this. Any later point that widens the
		 * box, or has a NaN coordinate, clears it.
		 */
		private boolean exactBounds;    //true while all points added to this node are identical
		
		private static final int SMALLEST = 24;  //initial leaf capacity
		
		/**
		 *	Construct a new root node. If there's a historyLimit, the root keeps track
		 *	of the points that are in the tree, in the order they were added, whereafter they are removed when
		 *	there are more points in the tree than the limit. 
		 */
		KdTree(int dimensions, Integer historyLimit) {
			this.dimensions = dimensions;
			this.points = new double[SMALLEST][];
			this.values = new Object[SMALLEST];
			this.size = 0;
			this.exactBounds = true;
			this.parent = null;
			this.historyLimit = historyLimit;
			if (historyLimit != null) {
				this.history = new LinkedList();
			} else {
				this.history = null;
			}
		}
		
		/**
		 *	Construct a new node that includes <code>parent</code> and has the same number of dimensions
		 *	as its parent.
		 *
		 *	@param parent the parent KdNode
		 */  
		KdTree(KdTree parent) {
			this.dimensions = parent.dimensions;
			// A split may send every point to one side, so a child must hold at least all of its
			// parent's points.
			this.points = new double[Math.max(SMALLEST, parent.size)][];
			this.values = new Object[Math.max(SMALLEST, parent.size)];
			this.size = 0;
			this.exactBounds = true;
			this.parent = parent;
			this.history = null;
			this.historyLimit = null;
		}  
		
		public final int size() {
			return this.size;
		}
				
		/**
		 *	Add a point to the kd tree. Full leaves along the way are split,
		 *	becoming parents themselves. Each node sets its bounding box along the way.
		 *
		 *	point is an array of size [dimensions]
		 *	value is the object bound to the same location as point
		 */
		public final void add(double[] point, Object value) {             
			KdTree node = this;		
			
			//find the leaf node we want to add to and then add it
			while (true) {
				if (node.points != null) { //this is a leaf
					if (node.size < node.points.length) {
						break;
					}
					//we need to split the node and move elements from the array to the children
					if (node.points != null) { //this is a leaf
						int biggestDim = 0;
						double low;
						// NaN widths count as 0, so a dimension whose bounds went NaN is never the
						// widest unless all widths are 0.
						double width = (Double.isNaN(low = node.maxs[0] - node.mins[0])) ? 0 : low; //NaN check
						for(int i = 1; i < node.dimensions; i++) {
							if ((Double.isNaN(low = node.maxs[i] - node.mins[i])? 0 : low) > width) {
								biggestDim = i;
								width = (Double.isNaN(low = node.maxs[i] - node.mins[i])) ? 0 : low; //we'll try to split along the longest dimension
							}
						}
						node.splitDim = biggestDim;
						// A sum of two huge values can overflow to infinity, and infinite or NaN
						// bounds can give NaN. Both are clamped so the split stays comparable.
						node.splitValue = (node.mins[node.splitDim] + node.maxs[node.splitDim]) * 0.5; //split point -- must allow for very big values!
						if (node.splitValue == Double.POSITIVE_INFINITY) {
							node.splitValue = Double.MAX_VALUE;
						} else if (node.splitValue == Double.NEGATIVE_INFINITY) {
							node.splitValue = -Double.MAX_VALUE;
						} else if (Double.isNaN(node.splitValue)) {
							node.splitValue = 0;
						} 

						// The widest width is 0, so the points agree on every non-NaN dimension.
						// Doubling the capacity (24 to 48) is the only way to make room.
						if (width == 0) {
							// edge case where all points are the same along this dimension:
							// don't split, but double the capacity instead
							double[][] newPoints = new double[node.points.length << 1][];
							System.arraycopy(node.points, 0, newPoints, 0, node.size);
							node.points = newPoints;
							Object[] newValues = new Object[newPoints.length];
							System.arraycopy(node.values, 0, newValues, 0, node.size);
							node.values = newValues;
							break;
						}

						// If the midpoint rounds to the max, every point would go left. Splitting
						// at the min instead sends at least the max point right, since min and max
						// differ here.
						if (node.splitValue == node.maxs[node.splitDim]) {
							//make sure at least one point moves to the right node
							node.splitValue = node.mins[node.splitDim];
						}
						KdTree left = new KdSubtree(this, node, false);
						KdTree right = new KdSubtree(this, node, true);
						
						for(int i = 0; i < node.size; i++) {
							double[] nextPoint = node.points[i];
							Object nextValue = node.values[i];
							// NaN coordinates compare false and so always go left. Removal uses
							// the same test and finds them there.
							if (nextPoint[node.splitDim] > node.splitValue) {
								right.points[right.size] = nextPoint;
								right.values[right.size] = nextValue;
								right.size++;
								right.updateBounds(nextPoint);
							} else {
								left.points[left.size] = nextPoint;
								left.values[left.size] = nextValue;
								left.size++;
								left.updateBounds(nextPoint);
							}
						}
						//add both of these nodes as children to this
						node.left = left;
						node.right = right;
						node.points = null;
						node.values = null; //it's not a leaf anymore
					}
				}
				//internal node: count the point, extend the bounds and descend
				node.size++;
				node.updateBounds(point);
				
				if (point[node.splitDim] > node.splitValue) {
					node = node.right;
				} else {
					node = node.left;
				}
			}
			node.points[node.size] = point;
			node.values[node.size] = value;
			node.size++;
			node.updateBounds(point);
			
			if (this.historyLimit != null) {
				this.history.add(point);
				// Checked after each add, so at most one point is removed per call.
				if (this.size > historyLimit.intValue()) {
					//remove the oldest point
					double[] toRemove = (double[]) this.history.removeFirst();
					//we'll need to find the leaf containing the point in toRemove
					node = this;
					while (node.points == null) {
						if (toRemove[node.splitDim] > node.splitValue) {
							node = node.right;
						} else {
							node = node.left;
						}
					}

					//now we'll find and remove the elt from node.points
					for (int i = 0; i < node.size; i++) {
						// Matches by reference, and the descent above uses the stored coordinates.
						// An array passed to add must not be changed afterwards.
						if (node.points[i] == toRemove) {
							//remove this elt using System.arraycopy, once for points and once for data values
							System.arraycopy(node.points, i + 1, node.points, i, node.size - i - 1);
							node.points[node.size - 1] = null;
							System.arraycopy(node.values, i + 1, node.values, i, node.size - i - 1);
							node.values[node.size - 1] = null;
							
							// Sizes are decremented up to the root. Boxes are not shrunk, so they
							// can only over-cover, which keeps pruning correct.
							do {
								node.size--;
								node = node.parent;
							} while (node != null);
							return;
						}
					}
				}
			}
		}
		
		/**
		 *	Set the box boundaries as the point arrives. 
		 *
		 *	Set bound lows and highs to point values; any point that extends
		 *	the box (or has NaN coordinates) clears exactBounds.
		 *
		 *	@param point -- the current point
		 */     
		private final void updateBounds(double[] point) {
			// The first point sets both bounds exactly.
			if (this.mins == null) {
				this.mins = new double[this.dimensions];
				System.arraycopy(point, 0, this.mins, 0, this.dimensions);
				this.maxs = new double[this.dimensions];
				System.arraycopy(point, 0, this.maxs, 0, this.dimensions);           
			} else {
				for(int i = 0; i < this.dimensions; i++) {
					// Once a bound is NaN, later comparisons with it are false, so that dimension
					// stays NaN.
					if (Double.isNaN(point[i])) {
						mins[i] = Double.NaN;
						maxs[i] = Double.NaN;
						this.exactBounds = false;
					} else if (this.mins[i] > point[i]) {
						this.mins[i] = point[i];
						this.exactBounds = false;
					} else if (this.maxs[i] < point[i]) {
						this.maxs[i] = point[i];
						this.exactBounds = false;
					}
				}
			} 
		}
		
		/**
		 *	Customized distance calculation between two points.
		 */
		protected abstract double distance(double[] pos1, double[] pos2);
		
		/**
		 *	Customized distance calculation from a point to the box [mins, maxs].
		 */
		protected abstract double distanceToBox(double[] pos, double[] mins, double[] maxs);
		
		/**
		 *	Return a list of the k nearest neighbors to the given point, as evaluated by distance().
		 *	The search descends to the leaf of the target point and then visits sibling
		 *	subtrees whose bounding box lies within the current search radius.
		 *
		 *	The list is in heap order, not sorted by distance; ordered is not used.
		 */
		public final List nearest(double[] pos, int k, boolean ordered) {
			KdTree node = this;                     //start at this node
			// Search state is kept in the nodes, so two searches on one tree cannot run at the
			// same time. Children are reset as they are entered.
			this.visitState = VisitState.NONE;
			double curRadius = Double.POSITIVE_INFINITY; //distance of the furthest kept point once the heap is full
			
			// k must be at least 1.
			BoundedMaxHeap heap = new BoundedMaxHeap(k);
			
			do {
				if (node.visitState == VisitState.ALLVISITED) {
					//we're all done at this node, go up to the parent
					node = node.parent;
				} else if (node.visitState == VisitState.NONE && node.points != null) {
					//unvisited leaf: offer its points to the heap
					if (node.size > 0) {
						if (!node.exactBounds) {
							for (int i = 0; i < node.size; i++) {
								heap.offer(distance(node.points[i], pos), node.values[i]); 
							}
						} else {
							//all points in this leaf are identical, so one distance serves them all
							double dist;
							// An exact leaf holds copies of one point, so all of it is skipped
							// when that point lies beyond the radius.
							if ((dist = distance(node.points[0], pos)) <= curRadius) {
								for (int i = 0; i < node.size; i++) {
									heap.offer(dist, node.values[i]);
								}
							}
						}
						// Stays infinite until k points are held, so nothing is pruned before
						// then.
						curRadius = heap.maxKey();
					}
					// A root that is a leaf ends the search at once, which also covers an empty
					// tree.
					if (node.parent == null) {
						break;
					}
					node = node.parent;
				} else {
					//internal node: descend to the near child first, then to the far one
					KdTree nextNode = null;
					
					if (node.visitState == VisitState.NONE) {
						if (pos[node.splitDim] > node.splitValue) {
							nextNode = node.right;
							node.visitState = VisitState.RIGHTVISITED;
						} else {
							nextNode = node.left;
							node.visitState = VisitState.LEFTVISITED;
						}
					} else if (node.visitState == VisitState.LEFTVISITED) {
						nextNode = node.right;
						node.visitState = VisitState.ALLVISITED;
					} else if (node.visitState == VisitState.RIGHTVISITED) {
						nextNode = node.left;
						node.visitState = VisitState.ALLVISITED;
					}
					
					//the far child is only searched if it's not empty and may hold closer points
					if (node.visitState != VisitState.ALLVISITED || nextNode.size != 0 && (nextNode.exactBounds || !(distanceToBox(pos, nextNode.mins, nextNode.maxs) > curRadius))) {
						node = nextNode;
						nextNode.visitState = VisitState.NONE;
					}
				}
			} while (node.parent != null || node.visitState != VisitState.ALLVISITED);

			ArrayList outputList = new ArrayList(heap.count);
			for (int i = 0; i < heap.count; i++) {
				// Each sample's distance is the raw distance() value.
				outputList.add(new Sample(heap.keys[i], heap.values[i]));
			}
			return outputList;
		}
	}
