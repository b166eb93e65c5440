package cb.mega.surf;

import java.awt.geom.Point2D;

/**
 *	Representation of a 2-dimensional Segment.
 *
 */
public final class Segment {

	public double slope, intercept, minX, maxX,
				  startX, startY, endX, endY;
		
	/**
	 *	Create a new Segment extending from the Point2D.Double (startX, startY)
	 *	to the Point2D.Double (endX, endY).
	 */
	public Segment(double startX, double startY, double endX, double endY) {
		// Vertical segments, including single points, get an infinite slope and NaN intercept,
		// which Circle tests for.
		if (startX == endX) {
			this.slope = Double.POSITIVE_INFINITY;
			this.intercept = Double.NaN;
			this.minX = this.maxX = startX;
		} else {
			// (0,0) to (2,4) gives slope 2 and intercept 0. minX and maxX hold whichever way the
			// segment runs.
			this.slope = (endY - startY) / (endX - startX);
			this.intercept = startY - this.slope * startX;
			this.minX = Math.min(startX, endX);
			this.maxX = Math.max(startX, endX);
		}
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
	
	/**
	 *	Create a new Segment from the Point2D.Double startPoint2D to the Point2D.Double endPoint2D.
	 */
	public Segment(Point2D.Double startPoint2D, Point2D.Double endPoint2D) {
		this(startPoint2D.x, startPoint2D.y, endPoint2D.x, endPoint2D.y);
	}

}
