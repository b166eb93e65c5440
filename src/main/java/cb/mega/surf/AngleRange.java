package cb.mega.surf;

/**
 * A range of absolute angles, from start to end; across ±π start can be greater than end.
 */
public final class AngleRange {

	/** First angle of the range */
	private final double start;

	/** Last angle of the range */
	private final double end;

	/**
	 * Initializes a new instance of the AngleRange class.
	 * 
	 * @param start the first angle
	 * @param end the last angle
	 */
	public AngleRange(double start, double end) {
		// No normalising here: a range that wraps past ±π keeps start numerically greater than
		// end.
		this.start = start;
		this.end = end;
	}

	public final double start() {
		return start;
	}

	public final double end() {
		return end;
	}
}
