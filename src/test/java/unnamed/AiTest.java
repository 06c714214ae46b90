package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AiTest {

	@Test
	public void theComputerHousesBuildTrainAndSendAWave() throws Exception {
		Phone.play(0);
		Level level = Level.getInstance();
		boolean[] sent = new boolean[3];
		// The most of each building that each house had standing at once (the houses fight, so
		// some fall again).
		int[][] most = new int[3][8];
		for (int i = 0; i < 20000 && !(sent[1] && sent[2]); i++) {
			Phone.ticks(1);
			for (int p = 1; p < 3; p++) {
				sent[p] |= level.aiPlayers[p].sending;
				for (int type = 0; type < 8; type++)
					most[p][type] = Math.max(most[p][type], level.players[p].getTypeCount(type));
			}
		}
		for (int p = 1; p < 3; p++) {
			// Each started with a yard, a windtrap and a refinery.
			assertTrue(most[p][1] >= 2);
			assertEquals(2, most[p][2]);
			for (int type = 3; type < 8; type++)
				assertTrue(most[p][type] >= 1);
			// A wave goes out once eight trained units stand ready.
			assertTrue(sent[p]);
		}
	}
}
