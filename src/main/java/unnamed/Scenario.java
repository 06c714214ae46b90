package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a ';'-separated file: [1] format id, [2] player ids, [3] a map under /data/maps/, [4]
 * object count, then "cat,id,owner,x,y" per object.
 */
public final class Scenario {
	private String mapName;
	// Available squads/players(ids)
	private int[] playerIds;

	public Scenario(String file, Level level) {
		InputStream is = getClass().getResourceAsStream(file);

		try {
			// The file is read to its end, since available() and a single read may return less.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = is.read(); b != -1; b = is.read())
				bytes.write(b);
			is.close();
			byte[] c = bytes.toByteArray();

			// Tokenize file.
			String rawData = new String(c);
			String[] data = new TextSplitter(rawData, ";", "*").split();

			// Parse meta data.
			int formatId = Integer.parseInt(data[1]);

			// Parse players involved...
			String[] players = new TextSplitter(data[2], ",", "*").split();
			playerIds = new int[players.length];

			mapName = data[3];

			// Parse game objects.
			int gameObjCount = Integer.parseInt(data[4]);
			// End meta.

			// Load map.
			level.loadMap("/data/maps/" + mapName);

			// Build game objects:
			for (int i = 0; i < gameObjCount; i++) {
				String[] objInfo = new TextSplitter(data[5 + i], ",", "*").split();
				Entity temp = null;

				int cat = Integer.parseInt(objInfo[0]);
				int objId = Integer.parseInt(objInfo[1]);

				int ownerId = Integer.parseInt(objInfo[2]);

				int px = Integer.parseInt(objInfo[3]);
				int py = Integer.parseInt(objInfo[4]);

				// Check type of building.
				if (cat == 1) {
					temp = new Building(objId);
					// Start at its full cost value.
					temp.setHealth(Building.costs[objId]);
				}

				else if (cat == 0) {
					// A category other than 0 or 1 leaves temp null, and the resulting exception
					// is not caught here.
					temp = new Unit(objId);
				}
				// END_CHECK

				temp.setTeam(ownerId);
				temp.setPosition(px, py);
				level.addObject(temp);
			}
			// END_BUILD_MAP_OBJ

			// Give players their AI.
			for (int i = 0; i < playerIds.length; i++) {
				playerIds[i] = Integer.parseInt(players[i]);

				System.out.println("Set player: " + playerIds[i]);

				// Build AI Player
				AiPlayer p1 = new AiPlayer(level.players[playerIds[i]], level, level.board);

				// AIs are attached after the objects are added, so they get no onAdded for the
				// objects placed at start.
				level.aiPlayers[playerIds[i]] = p1;
				level.listeners[playerIds[i]] = p1;
			}
			// END_GET_AVAILABLE_PLAYERS
		}

		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
