package cb.mega.surf;

import robocode.Bullet;
import robocode.Event;

/**
 *	When a bullet fires, create a BulletFiredEvent.
 */
public final class BulletFiredEvent extends Event {

	private Bullet bullet;
	
	/**
	 *	Create a new BulletFiredEvent with the given bullet and time.
	 */
	public BulletFiredEvent(Bullet bullet, long time) {
		// getTime() reports the given time, not when the event object was created.
		setTime(time);
		this.bullet = bullet;
	}
	
	/**
	 *	Return the bullet associated with this BulletFiredEvent.
	 */
	public final Bullet getBullet() {
		return this.bullet;
	}
}
