package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OrdersTest {

	@Test
	public void fireMovesTheSelectionOrAttacksAnEnemy() throws Exception {
		GameCanvas2 game = Phone.play(0);
		Level level = Level.getInstance();
		Entity tank = level.getObjectAt(8, 8);

		// One unit: FIRE on a free tile sends it there.
		Phone.cursorTo(game, 8, 8);
		Phone.keys(game, Phone.FIRE);
		Phone.cursorTo(game, 8, 12);
		Phone.keys(game, Phone.FIRE);
		Phone.ticks(100);
		assertSame(tank, level.getObjectAt(8, 12));
		Phone.keys(game, Canvas.KEY_POUND);

		// A group (three tanks and the MCV): each heads for the tile and stops on it or beside it.
		Phone.cursorTo(game, 8, 8);
		Phone.keys(game, Canvas.KEY_NUM1);
		Phone.cursorTo(game, 11, 13);
		Phone.keys(game, Phone.FIRE);
		Entity[] group = (Entity[]) Phone.get(game, "selectedUnits");
		assertEquals(4, group.length);
		Phone.cursorTo(game, 13, 12);
		Phone.keys(game, Phone.FIRE);
		Phone.ticks(200);
		for (int i = 0; i < group.length; i++)
			assertTrue(Math.abs(group[i].getX() - 13) <= 1 && Math.abs(group[i].getY() - 12) <= 1);

		// FIRE on an enemy (an MCV, which its AI leaves where it stands): the group closes in and
		// shoots until its health falls.
		Entity enemy = Phone.add(new Unit(1), 1, 24, 13);
		int health = enemy.getHealth();
		Phone.cursorTo(game, 24, 13);
		Phone.keys(game, Phone.FIRE);
		boolean shot = false;
		for (int i = 0; i < 300 && enemy.getHealth() == health; i++) {
			Phone.ticks(1);
			for (int j = 0; j < level.objects.size(); j++)
				shot |= level.objects.elementAt(j) instanceof Projectile;
		}
		assertTrue(shot);
		assertTrue(enemy.getHealth() < health);
	}
}
