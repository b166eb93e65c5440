package cb.mega.surf;

import java.util.HashMap;
import java.util.Iterator;

import robocode.ScannedRobotEvent;

/**
 * Wrapping dispatcher that separates surfing strategies against one- and multi-mode encounters.
 */
public abstract class MultiTargetDispatcher extends EventDispatcher {

	/** The robot */
	private TargetingRobot robot;

	/** Main subscriber */
	private Listener primary;

	/** Helper subscribers against side targets */
	private HashMap targets;

	/** Mode of robot */
	private boolean meleeMode;

	/**
	 * Initializes a new instance of the MultiTargetDispatcher class.
	 * 
	 * @param robot the robot
	 */
	public MultiTargetDispatcher(TargetingRobot robot) {
		// Init variables
		this.robot = robot;
		// createPrimary is called from this constructor, before any subclass field initialisers
		// have run.
		this.primary = createPrimary(robot);
		this.meleeMode = true;
		this.targets = new HashMap();

		// Subscribe the primary listener
		addListener(primary);
	}

	/**
	 * Handles the ScannedRobotEvent of the live bot instance.
	 * 
	 * @param e the event
	 */
	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		// Add new target if necessary
		if (targets.containsKey(e.getName()) == false) {
			// One listener per scanned robot name, created once. It is not registered until the
			// single-opponent mode starts.
			targets.put(e.getName(), createTarget(robot));
		}

		// Change modes on time
		if (robot.getOthers() == 1 && meleeMode) {
			// Switches to per-target listeners when exactly one opponent remains. Only the
			// listener for the robot just scanned is enabled.
			meleeMode = false;
			removeListener(primary);

			// Enable target-specific listeners
			for (Iterator i = targets.keySet().iterator(); i.hasNext();) {
				String n = (String) i.next();
				if (n.equals(e.getName())) {
					addListener((Listener) targets.get(n));
				} else {
					removeListener((Listener) targets.get(n));
				}
			}
		} else if (robot.getOthers() > 1 && meleeMode == false) {
			// Goes back to the primary listener when more than one opponent is present again.
			meleeMode = true;
			addListener(primary);

			// Disable target-specific listeners
			for (Iterator i = targets.keySet().iterator(); i.hasNext();) {
				removeListener((Listener) targets.get(i.next()));
			}
		}

		// Call standard routine
		super.onScannedRobot(e);
	}

	/**
	 * Creates the primary listener of the robot.
	 * 
	 * @return the primary listener
	 */
	public abstract Listener createPrimary(TargetingRobot robot);

	/**
	 * Creates a target-specific subscriber.
	 * 
	 * @return the target listener
	 */
	public abstract Listener createTarget(TargetingRobot robot);
}
