package cb.mega.surf;

import java.awt.geom.Point2D;

/**
 *	Representation of a 2-dimensional circle, with a center at
 *	(centerX, centerY) and a radius.
 *
 */
public final class Circle {

	private double centerX, centerY, radius;
	
	/**
	 *	Create a new circle around the specified Point2D.Double, with
	 *	the specified radius.
	 */
	public Circle(Point2D.Double center, double radius) {
		this(center.x, center.y, radius);
	}
	
	private Circle(double centerX, double centerY, double radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}
	
	/**
	 *	Finds the intersection of a 2-dimensional circle and a 2-dimensional
	 *	segment. Returns a 2-element array holding the intersection points that
	 *	lie strictly within the segment's x range; unused slots are null.
	 */		
	public final Point2D.Double[] intersect(Segment segment) {
		
		double x = centerX, 
			   y = centerY, 
			   r = radius, 
			   m, 
			   n;
		
		// Segment marks vertical lines with an infinite slope. A finite slope large enough that
		// its square overflows takes this branch too.
		if (segment.slope * segment.slope + 1 == Double.POSITIVE_INFINITY) {
			// vertical segment: solve with x and y swapped, then swap the results back
			Segment mirroredSegment = new Segment(segment.startY, segment.startX,
									segment.endY, segment.endX);
			// Swapping the circle's coordinates as well makes the mirrored problem the same one,
			// solved in y.
			Circle mirroredCircle = new Circle(y, x, r);
			Point2D.Double[] list = mirroredCircle.intersect(mirroredSegment);
			for(int i = 0; i < list.length; i++) {
				if (list[i] != null) {
					double temp = list[i].x;
					list[i].x = list[i].y;
					list[i].y = temp;
				}
			}
			return(list);
		}
		
		m = segment.slope;
		n = segment.intercept;
		
		// Substituting y = m*x + n into (x-cx)^2 + (y-cy)^2 = r^2 gives this quadratic in x. For a
		// radius 5 circle at the origin and the line y = 0, it is x^2 - 25 = 0, so x = ±5.
		double coeffA = m*m + 1,
			   coeffB = 2*(m*n - m*y - x),
               coeffC = x*x + y*y + n*n - 2*n*y - r*r;
		
		Point2D.Double[] list = new Point2D.Double[2];
		int found = 0;
		
		double det = coeffB*coeffB - coeffA*4*coeffC;
		
		// No real root means the line misses the circle, so both slots are null.
		if (det < 0) {
			return(list);
		}
		
		double detSqrt = Math.sqrt(det);
		
		double xi = (-coeffB + detSqrt) / (2*coeffA);
		double yi = segment.slope*xi + segment.intercept;
		// Comparisons are strict, so a crossing exactly at an endpoint is dropped.
		if (xi > segment.minX && xi < segment.maxX) {
			found++;
			list[0] = new Point2D.Double(xi, yi);
		}
		
			
		// A zero root term is a tangent, and its single point is already handled above.
		if (detSqrt > 0) {
			xi = (-coeffB - detSqrt) / (2*coeffA);
			yi = segment.slope*xi + segment.intercept;
			if (xi > segment.minX && xi < segment.maxX) {
				// Uses slot 0 when the first root fell outside the segment, so found points always
				// come first.
				list[found] = new Point2D.Double(xi, yi);
			}
		}
		return (list);
	}
	
}
