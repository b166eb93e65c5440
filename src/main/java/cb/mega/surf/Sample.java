package cb.mega.surf;

public final class Sample {

	/**
	 * The raw value of the tree's distance(). For DangerTable, that is the squared distance.
	 */
	public final double distance; // distance from the search target
	public final Object value;
	
	//only KdTree constructs samples
	Sample(double distance, Object value) {
		this.distance = distance;
		this.value = value;
	}
	
}
