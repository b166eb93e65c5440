package cb.mega.surf;

import java.awt.geom.Point2D;

/**
 * Data about a fired bullet.
 */
final class FiredBullet {

    /**
     * Plain holder: fields are set and read directly, and nothing here checks them.
     */
    Point2D.Double origin;
    long fireTime;
    double heading;
    
    double velocity;
    double power;

    /**
     * The parent argument is not kept, and the fields stay at their defaults until set.
     */
    FiredBullet(WaveSurfer parent) {}

}
