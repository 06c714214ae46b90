/*
 * Damages the yard at (4,4) to 300, then uses a third FIRE, which closes the menu, to start
 * repair. Within 150 ticks it is back to full health for 100 credits.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RepairTest {

	@Test
	public void theRepairSlotRestoresADamagedBuildingForCredits() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Roster me = game.myPlayer;
		Entity yard = Level.getInstance().getObjectAt(4, 4);
		yard.setHealth(300);

		Phone.cursorTo(game, 4, 4);
		Phone.keys(game, Phone.FIRE, Phone.FIRE, Phone.FIRE);
		assertEquals(-1, Phone.get(game, "menuIndex"));
		int credits = me.getCredits();
		Phone.ticks(150);
		assertEquals(yard.getMaxHealth(), yard.getHealth());
		assertEquals(credits - 100, me.getCredits());
	}
}
