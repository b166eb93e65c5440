package cb.mega.surf;

import robocode.Event;

/**
 * The wrapping of an arbitrary fire event.
 */
public final class FireEvent extends Event {

	/** The power of the fired wave */
	private double power;

	/**
	 * Initializes a new instance of the FireEvent class.
	 * 
	 * @param source the source
	 * @param time the time
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param p the power of the fired wave
	 */
	public FireEvent(String source, long time, double x, double y, double p) {
		// Init variables
		super.setTime(time);
		// Only time and power are kept; source, x and y are not stored.
		power = p;
	}

	/**
	 * Returns the power of the fired wave.
	 * 
	 * @return the power of the fired wave
	 */
	public final double getPower() {
		return power;
	}
}
