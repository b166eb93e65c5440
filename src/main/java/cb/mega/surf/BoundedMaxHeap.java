package cb.mega.surf;

final class BoundedMaxHeap {

	final Object[] values;
	/**
	 * Heap order: each key is at least as large as its children's keys, so the largest is at 0.
	 */
	final double[] keys;
	private final int capacity;		
	int count; //number of elements held
	
	/**
	 *	A max-heap is a complete binary tree in which the largest elt is at the root. The heap
	 *	keeps at most <code>capacity</code> elements; popping is not possible.
	 */
	public BoundedMaxHeap(int capacity) {
		this.values = new Object[capacity];
		this.keys = new double[capacity];
		this.capacity = capacity;
		this.count = 0;
	}
	
	/**
	 *	Offer <code>value</code> to the heap. If the heap is full and the key is not
	 *	smaller than the largest one in it, then don't take it.
	 */       
	public final void offer(double key, Object value) { 
		if (!(this.count < this.capacity)) {                      		
			// Equal keys are rejected, so among ties the earlier entries are kept.
			if (key < this.keys[0]) { //only add elts smaller than the current largest
				this.values[0] = value; //replace the largest elt
				this.keys[0] = key;
				this.siftDown(0);
			}
		} else {
			//we aren't full -- add the new Object and move it to its place
			this.values[this.count] = value;
			this.keys[this.count] = key;					

			int index = this.count;
			// Parent of index i is (i - 1) / 2. For example, index 5 has parent 2.
			int parent = (index - 1) / 2;
			//walk up the tree bubbling the key up
			while (index != 0 && this.keys[index] > this.keys[parent]) {
				//swap these elts
				Object tempValue = this.values[parent];
				double tempKey = this.keys[parent];
				
				this.values[parent] = this.values[index];
				this.keys[parent] = this.keys[index];

				this.values[index] = tempValue;
				this.keys[index] = tempKey;
				
				index = parent;
				parent = (index - 1) / 2; 
			}
			this.count++;
		}
	}
	
	/**
	 * Starts from child 1, so this is only correct for index 0, the sole value passed in.
	 */
	private void siftDown(int index) {
		int childIndex = 1;
		while (childIndex < this.count) {
			if (childIndex + 1 < this.count) { //check if right is actually bigger than left
				if (this.keys[childIndex] < this.keys[childIndex + 1]) {
					childIndex++;
				}
			}
			if (this.keys[index] < this.keys[childIndex]) {
				//swap into the bigger place -- move down to bigger one
				Object tempValue = this.values[index];
				double tempKey = this.keys[index];
				
				this.values[index] = this.values[childIndex];
				this.keys[index] = this.keys[childIndex];

				this.values[childIndex] = tempValue;
				this.keys[childIndex] = tempKey;
				
				index = childIndex;
				// Left child of i is 2i + 1.
				childIndex = (index << 1) + 1;            
			} else {
				break;
			}
		}        
	}
	
	/**
	 *	The biggest key, at the root. If the heap isn't full, positive infinity.
	 */
	public final double maxKey() {
		// Reporting infinity until full keeps the tree search from pruning before k candidates
		// exist.
		if (count < capacity) {
			return Double.POSITIVE_INFINITY;
		} else {
			return keys[0]; //root has the biggest
		}
	}   
};
