/*
 * Starts the MIDlet and routes menu commands. startApp does its work once: it creates or reuses
 * the shared canvas and view, loads assets, shows the menu view and runs it on its own thread, and
 * any later call returns early. The view reports choices through onValue, where 0 exits and 2 does
 * nothing. Choice 1 stops the menu loop, wires sound, map and level into the canvas, and loads the
 * scenario for the chosen house and game speed. It then builds a black back buffer the size of the
 * map and hands the display and a new thread to the canvas.
 */
package main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.CommandListener;
import unnamed.GameCanvas2;
import unnamed.GameMap;
import unnamed.GameView;
import unnamed.Grid;
import unnamed.Level;
import unnamed.Scenario;
import unnamed.SoundPlayer;
import unnamed.SoundResource;

public class DuneRebirth extends MIDlet implements CommandListener {
	
	/**
	 * Holds the menu thread first and, once a game starts, the game thread; being non-null is what
	 * makes startApp return early.
	 */
	private Thread thread;
	private Display display;
	private GameCanvas2 gameScreen;
	private GameView menuView;
		
	public void startApp() {
		
		// A later startApp, after a pause, resumes the menu or game that is already running.
		if (thread != null)
			return;
		
		// Canvas and view are shared singletons.
		if (GameCanvas2.instance == null)
		{
			GameCanvas2.instance = new GameCanvas2();
		}
		gameScreen = GameCanvas2.instance;
		
		if (GameView.instance == null)
		{
			GameView.instance = new GameView();
		}
		menuView = GameView.instance;
		// The view calls back into onValue through this reference.
		menuView.menu = this;
		thread = new Thread(menuView, "MAIN THREAD");		
		
		Level.getInstance();		
		GameMap.getInstance();
		display = Display.getDisplay(this);
		try {
			// An IOException here is only printed, so the menu is still shown with whatever assets
			// did load.
			Assets.load();
		}
		catch (IOException ioe) { ioe.printStackTrace(); }
		display.setCurrent(menuView);
		thread.start();
	}
	
	public void pauseApp() { }	
	
	public void destroyApp(boolean unconditional) {  }	

	//Commands
	public final void onValue(int i) {
		
		switch (i){
			
			//Exit
			case 0:
				notifyDestroyed();
			break;
			
			//Start a new game
			case 1:
				
				gameScreen.player = menuView.selectedHouse;

				// Clearing this flag is the only step that ends the menu; its thread is not joined
				// before the game thread starts.
				menuView.running = false;
				
				gameScreen.map = GameMap.getInstance();
				gameScreen.level = Level.getInstance();
				
				if (SoundPlayer.instance == null)
				{
					SoundPlayer.instance = new SoundPlayer();
				}
				gameScreen.alerts = SoundPlayer.instance;
				
				// sounds for random playback
				SoundPlayer alerts = gameScreen.alerts;
				SoundResource[] sources = new SoundResource[]{ Assets.commandPostSound };
				alerts.random = new Random(sources.length);
				alerts.activePlayers = new Player[sources.length];
				
				for (int s = 0; s < sources.length; s++) {
					
					try {
						alerts.activePlayers[s] = Manager.createPlayer(alerts.getClass().getResourceAsStream(sources[s].path), sources[s].getMimeType());
						alerts.activePlayers[s].realize();
						alerts.activePlayers[s].prefetch();
						alerts.activePlayers[s].addPlayerListener(alerts);
					}
					catch (IOException ioe) { ioe.printStackTrace(); }
					catch (MediaException me) { me.printStackTrace(); }
				}
				
				// prepare the remaining players for instant playback
				gameScreen.alerts.loadSounds(new SoundResource[]{ Assets.reportingSound, Assets.acknowledgeSound });
				
				gameScreen.level.cellSink = gameScreen;
				gameScreen.myPlayer = gameScreen.level.players[gameScreen.player];
				gameScreen.map.setViewSize(gameScreen.screenWidth, gameScreen.screenHeight);
				
				gameScreen.map.setTileImages(Assets.surfaceTiles);
				
				// For example house 1 at game speed 2 reads /data/scenarios/1_2.scn.
				String path = "/data/scenarios/" + gameScreen.player + "_" + gameScreen.gameSpeed + ".scn";
				new Scenario(path, gameScreen.level);
				// Runs after the Scenario is built and myPlayer is set, since the listener slot is
				// indexed by myPlayer's id.
				gameScreen.level.listeners[gameScreen.myPlayer.getId()] = gameScreen;
				
				Grid grid = gameScreen.level.board;
				// The map takes its size from the level board only after the scenario has run, and
				// the buffer below takes its size from the map.
				gameScreen.map.setMapSize(grid.width, grid.height);
				gameScreen.rebuildMap();
								
				gameScreen.buffer = Image.createImage(gameScreen.map.getMapWidth(), gameScreen.map.getMapHeight());
				gameScreen.bufferGraphics = gameScreen.buffer.getGraphics();
				gameScreen.bufferGraphics.setColor(0x000000);
				gameScreen.bufferGraphics.fillRect(0, 0, gameScreen.buffer.getWidth(), gameScreen.buffer.getHeight());
				
				gameScreen.alerts.playRandom();
				
				display.setCurrent(gameScreen);
				thread = new Thread(gameScreen);
				Assets.playMusic();
				thread.start();
				Assets.unloadHouseIcons();
				System.gc();
			break;
						
			case 2:
			break;
		}
	}	
}
