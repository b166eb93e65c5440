package cb.mega;

import cb.mega.surf.Dispatcher;
import cb.mega.surf.EnemyTracker;
import cb.mega.surf.RadarModule;
import cb.mega.surf.ShadowTracker;
import cb.mega.surf.SurfingModule;
import cb.mega.surf.TargetingRobot;
import cb.mega.surf.WaveGun;

import java.awt.Color;

public class Remedy extends TargetingRobot {

	@Override
	public final void setupRound() {
        // Registers the modules, each built with this robot. Called only while none is registered,
        // so in the first round; the static dispatcher keeps them for the rounds after.
        registerListener(new SurfingModule(this));
        registerListener(new Dispatcher(this));
        registerListener(new RadarModule(this));
        registerListener(new WaveGun(this));
        registerListener(new EnemyTracker(this));
        registerListener(new ShadowTracker(this));
        
        stopPainting(false);
    }
    
    @Override
    public final void roundSetup() {
        setColors( new Color(255,253,252),
        		   new Color(255,254,254),
        		   new Color(255,255,255));
        // Keeps the gun's aim from being carried along by the body's turns.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true); // Give the radar its own turn, independent of the gun
    }
	
}
