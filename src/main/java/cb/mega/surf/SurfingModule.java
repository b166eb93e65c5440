package cb.mega.surf;

/**
 * Movement: the melee Surfer while several opponents are left, then a WaveSurfer per opponent.
 */
public final class SurfingModule extends MultiTargetDispatcher {

	public SurfingModule(TargetingRobot robot) {
		super(robot);
	}

	/**
	 * Runs before this class's own fields are set, so it uses only its argument.
	 */
	@Override
	public Listener createPrimary(TargetingRobot robot) {
		return new Surfer(robot);
	}

	@Override
	public Listener createTarget(TargetingRobot robot) {
		// Each call must return a new instance, so that no two opponents share one surfer's waves.
		return new WaveSurfer(robot);
	}
}
