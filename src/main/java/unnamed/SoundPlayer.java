/*
 * Holds two sets of prepared players: players, filled by loadSounds and started by index through
 * playAt, and activePlayers with random, both set from outside, from which playRandom starts one.
 * It listens to both sets, and when one of the activePlayers reports CLOSED another random one is
 * started.
 */
package unnamed;

import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 *  Plays preloaded sounds and restarts a random track when one closes
 */
public final class SoundPlayer implements PlayerListener {
	
	public static SoundPlayer instance;
	
	public final void loadSounds(SoundResource[] sources){
				
		players = new Player[sources.length];
		
		for (int i = 0; i < sources.length; i++) {
			
			try {
				
				// A source that fails to load is printed and leaves its slot null.
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(sources[i].path), sources[i].getMimeType());
				players[i].realize();
				players[i].prefetch();
				players[i].addPlayerListener(this);
			}
			catch (java.io.IOException ioe){ ioe.printStackTrace(); }
			catch (MediaException me) { me.printStackTrace(); }
		}		
	}
	
	public final void playAt(int i){
		
		try {
			
			players[i].start();
			
		} catch (MediaException me) { me.printStackTrace(); }
	}

	public final void playRandom() {
		
		try {
			activePlayers[random.nextInt(activePlayers.length)].start();
		
		} catch (MediaException me) { me.printStackTrace(); }
	}
	
	public final void playerUpdate(Player player, String event, Object eventData) {
		
		// once a random track's player is closed, start another random track
		if (event == PlayerListener.CLOSED) {
			
			for (int i=0; i<activePlayers.length; i++) {
				
				// Closed players from loadSounds are ignored; only activePlayers trigger a replay.
				if (player == activePlayers[i]) {
					
					playRandom();
					break;
				}
			}
		}
	}

	private Player[] players;
	
	public Player[] activePlayers;
	
	public Random random;
}
