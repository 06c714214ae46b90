/*
 * A full-screen canvas for a real-time strategy view. It draws the map, cursor, selection,
 * resource readout, a building menu and a minimap. It turns key presses into cursor moves, map
 * scrolling, selections, orders and building placement. As a GameListener it keeps one sprite per
 * entity in the map, keyed by serial, plus a path per projectile and explosion effects when
 * entities go away. keyPressed and keyRepeated store the key in pendingKey and call processKey at
 * once. paint and the listener callbacks need map, level, myPlayer, buffer, bufferGraphics and
 * alerts to be assigned before they first run.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Receives entity events through onAdded, onUpdate, onRemoved, onBuilt and setCell. run starts a
 * RenderThread for this canvas.
 */
public final class GameCanvas2 
	extends Canvas implements GameListener, Runnable, GameInput
{
	long frameTime;
	int frameDelay = 27;
	public static GameCanvas2 instance;
	
	/**
	 * Last pressed key code, 0 when none
	 */
	private int pendingKey;
	
	/**
	 * Read in paint to show used heap as totalMemory minus freeMemory.
	 */
	private Runtime runtime;
	
	boolean running = true;
	
	/**
	 * Read once in the constructor, after full-screen mode is set.
	 */
	public int screenWidth;
	public int screenHeight;
	public int gameSpeed = 1;
	
	/**
	 * On-screen pixel position of the cursor. It moves in steps of 16 pixels per tile and stays
	 * put while the map scrolls under it.
	 */
	private int cursorX = 0;
	private int cursorY = 0;
	/**
	 * Map tile under the cursor. This is what placement, selection and orders use.
	 */
	private int cursorTileX = 0;
	private int cursorTileY = 0;
	
	/**
	 * Corners of the drag selection in tile coordinates. The start is fixed by KEY_NUM1, and the
	 * end moves one tile per arrow press. That matches the step size only because selecting is
	 * never active in edit mode.
	 */
	private int selStartX;
	private int selStartY;
	private int selEndX;
	private int selEndY;
	// entity kinds: 0 = unit, 1 = building, 2 = projectile
	private Entity selected;
	/**
	 * Units of a group selection. paint sets entries to null as units die and ends group mode once
	 * every entry is null.
	 */
	private Entity[] selectedUnits;
	/**
	 * Set by paint from selected whenever a building is selected.
	 */
	private Building selectedBuilding;
	private boolean selecting;
	private boolean groupMode;
	
	/**
	 * Player index passed to Level.canPlace and placeBuilding when the player places a building.
	 */
	public int player = 0;
	public Roster myPlayer;
	
	/**
	 * Open menu, or -1 when closed. When open it equals the selected building's type and indexes
	 * menuItems.
	 */
	private int menuIndex = -1;
	/**
	 * Highlighted row within the visible window, from 0 to menuRows-1. The arrow handling keeps
	 * menuOffset equal to menuScroll plus menuCursor.
	 */
	private int menuCursor = 0;
	/**
	 * Absolute index of the highlighted item in menuItems[menuIndex].
	 */
	private int menuOffset = 0;	
	/**
	 * True while the cursor shows a footprint for the building type in placeType, waiting for
	 * FIRE.
	 */
	private boolean placing;
	private int placeType;
	/**
	 * Index of the first visible menu item. menuRows items are shown at a time.
	 */
	private int menuScroll = 0;
	private int menuRows = 4;
	
	private Font font;
	public SoundPlayer alerts;
	
	public Image buffer;
	public Graphics bufferGraphics;
	/**
	 * RGB per team id, used for minimap dots and the viewport frame. Team ids outside 0-2 would
	 * overflow this table.
	 */
	private int[][] colors = {{255,0,0},{0,255,0},{0,0,255}};

	/**
	 * Menu contents per building type. Slot 0 of every row is the repair entry. Row 0 holds
	 * building types for placement. Rows 3, 4 and 5 hold unit types passed to setOrder. Example:
	 * with menuIndex 4 and offset 2, setOrder(1) is called.
	 */
	private int[][] menuItems = {
			{0,1,2,7,3,4,5,6},
			{0},
			{0},
			{0,4,5},
			{0,0,1,2,3,7,8},
			{0,6},
			{0},
			{0},
	};
	
	/**
	 * Labels matching menuItems by position. Each row has the same length as the menuItems row.
	 * Rows are chosen by the selected entity's type.
	 */
	private String[][] menuLabels = {
			{"Ремонт","Ветряк","Завод переработки","Аванпост","Лёгкий завод","Тяжёлый завод","Барраки","Турель"},
			{"Ремонт"},
			{"Ремонт"},
			{"Ремонт","Квад","Трайк"},
			{"Ремонт","Ракетный танк","MCV","Харвестер","Осадный танк", "Девастатор", "Звуковой танк"},
			{"Ремонт","Тяж.Пехота"},
			{"Ремонт"},
			{"Ремонт"}
		};
	
	public GameMap map;
	public Level level;
	/**
	 * Full-screen mode is set before reading the size, so screenWidth and screenHeight cover the
	 * whole display.
	 */
	public GameCanvas2() 
	{ runtime = Runtime.getRuntime();
	
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
		stats = new FpsCounter();
		
	}
	
	//Profiler
	FpsCounter stats;
	
	private Graphics screen;
	
	/**
	 * Layers are drawn back to front: clear, map, placement footprint or cursor, credits and
	 * power, selection rectangle, group markers, selection panel, menu, minimap, then debug text.
	 * A later layer covers an earlier one.
	 */
	public final void paint(Graphics gfx)
	{
		// drawMenu, drawUnitInfo and the edit-mode minimap draw through this frame's Graphics.
		screen = gfx;
		
		
		gfx.setFont(font);
		// A selection whose health reached zero is dropped before anything reads it this frame.
		if(selected != null)
		{
			if(selected.getHealth() <= 0)
				selected = null;
		}
		
		gfx.setColor(0);
		gfx.fillRect(0, 0, screenWidth, screenHeight);
		
		
		gfx.setStrokeStyle(Graphics.SOLID);
		
		map.paint(gfx);
		
		// The footprint is the building's size in tiles times 16. A 2x2 type fills 32x32 pixels,
		// green when canPlace allows it and red otherwise.
		if(placing)
		{
			int width = Building.sizes[placeType][0];
			int height = Building.sizes[placeType][1];
			if(level.canPlace(placeType, cursorTileX, cursorTileY, player, -1, true))
				gfx.setColor(0xff00);
			else
				gfx.setColor(0xff0000);
			gfx.fillRect(cursorX, cursorY, width << 4, height << 4);
		}
		else
		{
			gfx.setColor(0xff0000);
			if(!editMode)
				gfx.drawImage(Assets.cursorImages[0], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
		}
		

		

				// Credits are right-aligned on the top line and power on the line below, each
				// measured with the canvas font.
				gfx.setColor(255, 64, 0);
				gfx.drawString("" + myPlayer.getCredits(), screenWidth - font.stringWidth(""+myPlayer.getCredits()), 0, Graphics.TOP|Graphics.LEFT);
				
				gfx.setColor(0, 0, 128);
				gfx.drawString("" + myPlayer.getPower(), screenWidth - font.stringWidth(""+myPlayer.getPower()), font.getHeight()+1, Graphics.TOP|Graphics.LEFT);	
				
		
		
		
	

		
		// The corners are ordered, then turned into screen pixels as (tile - scroll) * 16. Start
		// (3,4) and end (1,6) with scroll (0,0) give x 16, y 64 and a 32x32 box. The end row and
		// column lie outside the box, just as the FIRE scan leaves them out.
		if(selecting)
		{
			int startX = selStartX;
			int startY = selStartY;
			int endX = selEndX;
			int endY = selEndY;
			gfx.setColor(0xff00);
			gfx.setStrokeStyle(Graphics.DOTTED);
			if(selStartX > selEndX)
			{
				startX = selEndX;
				endX = selStartX;
			}
			if(selStartY > selEndY)
			{
				startY = selEndY;
				endY = selStartY;
			}
			gfx.drawRect((startX<<4)-(map.getScroll()[0]<<4),
					(startY << 4) - (map.getScroll()[1] << 4), 
					(endX - startX) << 4, 
					(endY - startY) << 4);
		}
		
		// endCount counts empty and newly dead slots. When it reaches the array length, group mode
		// ends.
		if(groupMode)
		{
			int endCount = 0;
			for(int i = 0; i < selectedUnits.length; i++)
			{
				if(selectedUnits[i] != null)
				{
					if(selectedUnits[i].getHealth() <= 0)
					{
						selectedUnits[i] = null;
						endCount++;
					}
					else
					{
						Unit unit = (Unit)selectedUnits[i];
						float progress = unit.getMoveTimer();
						// A moving unit's marker is placed between tiles as lastX*16 +
						// 16*progress*direction. From tile 5, moving at direction (1,0) with
						// progress 0.5, it sits at pixel 88 before scrolling.
						if(unit.isMoving())
							gfx.drawImage(Assets.cursorImages[2], 
									(int)((unit.getLastX()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][0])-(map.getScroll()[0]<<4), 
									(int)((unit.getLastY()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][1])-(map.getScroll()[1] << 4), 
									Graphics.TOP | Graphics.LEFT);
						else
							gfx.drawImage(Assets.cursorImages[2], 
									(unit.getX()<<4)-(map.getScroll()[0] << 4), 
									(unit.getY()<<4)-(map.getScroll()[1] << 4), 
									Graphics.TOP | Graphics.LEFT);	
					}
					
				}
				else
					endCount++;
			}
			if(endCount == selectedUnits.length)
				groupMode = false;
		}
			
		
		if(selected != null)
		{
			
				Image unitIcon = null;
				// Only buildings (kind 1) and units (kind 0) get an icon. For any other kind,
				// unitIcon stays null.
				if(selected.getKind() == 1)
					unitIcon = Assets.buildingIcons[selected.getType()];
				
				if(selected.getKind() == 0)
					unitIcon = Assets.unitIcons[selected.getType()];
				gfx.drawImage(unitIcon, 
								screenWidth - 32, 
								font.getHeight() << 1, 
								Graphics.TOP | Graphics.LEFT);
				// The health bar is 32 pixels at full health. For example, 50 of 200 health gives
				// 8 pixels.
				gfx.setColor(0xff00);
				gfx.fillRect(screenWidth - 32, (font.getHeight() << 1) + 24 + 2, 
						(int)(32*((float)(selected.getHealth())/(float)selected.getMaxHealth())), 
						3);
				
				if(selected.getKind() == 0)
				{
					Unit unit = (Unit)selected;
					// The cargo bar treats 1000 as full: a cargo of 500 draws 16 pixels, and more
					// than 1000 draws past 32.
					gfx.setColor(0xff8040);
					gfx.fillRect(screenWidth - 32, (font.getHeight() << 1) + 24 + 2 + 4, 
							(int)(32*(unit.getCargo()/1000f)), 
							3);
					
					if(unit.isMoving())
					{
						
						float progress = unit.getMoveTimer();
						gfx.drawImage(Assets.cursorImages[2], 
								(int)((unit.getLastX()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][0])-(map.getScroll()[0]<<4), 
								(int)((unit.getLastY()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][1])-(map.getScroll()[1] << 4), 
								Graphics.TOP | Graphics.LEFT);
					}
					else
						gfx.drawImage(Assets.cursorImages[2], 
								(unit.getX()<<4)-(map.getScroll()[0] << 4), 
								(unit.getY()<<4)-(map.getScroll()[1] << 4), 
								Graphics.TOP | Graphics.LEFT);	
				}
			
				if(selected.getKind() == 1)
				{
					gfx.setStrokeStyle(Graphics.DOTTED);
					selectedBuilding = (Building)selected;
					
					// For a building with an order, the ordered unit's icon is shown. Below it, a
					// bar fills as getTicks approaches that unit's unitCost.
					if(selectedBuilding.isOrdered())
					{
						gfx.drawImage(Assets.unitIcons[selectedBuilding.getOrderTarget()], 
								screenWidth - 32, (font.getHeight() << 1) + 24 + 3 + 4, 
								Graphics.TOP | Graphics.LEFT);
						gfx.setColor(255);
						gfx.fillRect(screenWidth - 32, (font.getHeight() << 1) + 24 + 24 + 3 + 4 + 4, 
								(int)(32f*((float)selectedBuilding.getTicks()/(float)Unit.unitCost[selectedBuilding.getOrderTarget()])), 
								3);
					}
					// Outlines the building's whole footprint in screen pixels.
					gfx.setColor(0xff00);
					gfx.drawRect(
							(selected.getX()<<4)-(map.getScroll()[0]<<4), 
							(selected.getY()<<4)-(map.getScroll()[1]<<4), 
							selected.getWidth() << 4, 
							selected.getHeight() << 4);

				}
			
			
			gfx.setColor(0xff0000);
		}
		
		// drawMenu draws through the screen field that was set at the top of this call.
		drawMenu();
		
		// in edit mode the minimap buffer is shown in the middle of the screen
		if(!editMode)
		{
			// The minimap buffer is cleared every frame. onUpdate paints entity dots into it
			// between frames, and edit mode shows it here just before clearing.
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		}
		else
		{
			// The minimap is centred on screen. A screen 240 wide with a map 64 tiles wide gives
			// mapX 88. The rectangle marks the visible part of the map in the player's colour.
			int mapX = screenWidth/2 - map.getMapWidth()/2;
			int mapY = screenHeight/2 - map.getMapHeight()/2;
			screen.drawImage(buffer, mapX, mapY, Graphics.LEFT|Graphics.TOP);
			screen.setColor(colors[myPlayer.getId()][0], colors[myPlayer.getId()][1], colors[myPlayer.getId()][2]);
			screen.drawRect(
					mapX + map.getScroll()[0], 
					mapY + map.getScroll()[1], 
					map.getVisibleSize()[0] - 2, 
					map.getVisibleSize()[1] - 2);
			bufferGraphics.setColor(0);
			bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		}
		// Debug readout: frames per second, used heap, and the cursor's tile column and row.
		gfx.setColor(0xff0000);
		gfx.drawString("КОС: "+stats.lastFps, 0, 0, Graphics.LEFT|Graphics.TOP);
		gfx.drawString("Used: "+(runtime.totalMemory() - runtime.freeMemory()), 0, font.getHeight()+1, Graphics.LEFT|Graphics.TOP);
		gfx.drawString(""+cursorTileX, 0, font.getHeight() * 2+1, Graphics.LEFT|Graphics.TOP);
		gfx.drawString(""+cursorTileY, 0, font.getHeight() * 3+1, Graphics.LEFT|Graphics.TOP);
		
		
	}
	private boolean editMode = false;
	/**
	 * Reads pendingKey twice. First it is read as a game action (arrows, FIRE), then as a raw key
	 * code (#, 1, 0), so one press may act in both switches. pendingKey is cleared at the end.
	 */
	private void processKey()
	{
		if(pendingKey ==0) return;
		int gameAction = getGameAction(pendingKey);
		
		// In tiles per press. Edit mode moves five tiles at a time.
		int scrollSpeed = 1;
		
		
		if(editMode)
		{
			scrollSpeed = 5;
		}
		
		switch(gameAction)
		{
		case UP :
			// With a menu open, UP moves the highlight and does not move the cursor. At the top of
			// the window it scrolls the list instead of moving the row.
			if(menuIndex!=-1)
			{
				if(menuOffset==menuScroll)
					menuScroll--;
				else
					menuCursor--;
				
				menuOffset--;
				// Stepping above the first item wraps to the last. With 7 items and 4 rows this
				// gives offset 6, scroll 3, cursor 3. With 3 items, scroll becomes -1, but
				// drawMenu ignores scroll when the list fits.
				if(menuOffset < 0)
				{
					menuOffset = menuItems[menuIndex].length - 1;
					menuScroll = menuItems[menuIndex].length - menuRows;
					menuCursor = menuRows - 1;
					
					if(menuItems[menuIndex].length <= menuRows)
					{
						menuCursor = menuItems[menuIndex].length-1;
						menuOffset = menuItems[menuIndex].length-1;
					}
				}
			}
			else
			if(cursorTileY!=0 && cursorTileY - scrollSpeed >= 0)
			{
				if(cursorY - (scrollSpeed << 4) < 0)
				{
					if(map.canScrollTo(0, scrollSpeed))
					{
						map.scroll(0, scrollSpeed);
					}
					else
					{
						if(!map.canScrollTo(0, scrollSpeed))
							map.resetScrollY();
						
						cursorTileY = 0;
						cursorY = 0;
						break;
					}
				}
				else
					cursorY-=scrollSpeed<<4;
				
				
				cursorTileY-=scrollSpeed;
				
				if(selecting)
					selEndY--;
			}
			break;
		case LEFT:
			// LEFT and RIGHT have no menu check, so they move the cursor even while a menu is
			// open.
			if(cursorTileX!=0 && cursorTileX - scrollSpeed >= 0)
			{
				if(cursorX - (scrollSpeed << 4) < 0)
				{
					if(map.canScrollTo(scrollSpeed, 0))
						map.scroll(scrollSpeed, 0);
					else
					{
						map.resetScrollX();
						cursorTileX = 0;
						cursorX = 0;
						break;
					}
				}
				else
					cursorX-=scrollSpeed<<4;
				
				
				cursorTileX-=scrollSpeed;
				
				if(selecting)
					selEndX--;
			}
			break;
		case DOWN:
			if(menuIndex!=-1)
			{
				
				
				// DOWN at the last visible row scrolls the list by one. With 7 items at scroll 0,
				// offset 3 becomes offset 4 with scroll 1 and cursor 3.
				if(menuOffset == menuScroll + menuRows - 1)
					menuScroll++;
				else
					menuCursor++;
				
				menuOffset++;
				
				// Passing the last item wraps back to the top of the list.
				if(menuOffset == menuItems[menuIndex].length)
				{
					menuCursor = 0;
					menuOffset = 0;
					menuScroll = 0;					
				}
			}
			else
			if(cursorTileY < map.getMapHeight()-1 && cursorTileY + scrollSpeed <= map.getMapHeight() - 1)
			{
				// The map scrolls once the cursor would be within one tile of the bottom edge.
				// With screenHeight 320, cursorY 288 still moves to 304, but from 304 the map
				// scrolls.
				if(cursorY + (scrollSpeed << 5) > screenHeight)
				{
					if(map.canScrollTo(0, -scrollSpeed))
						map.scroll(0, -scrollSpeed);
					else
					{
						// If the map cannot scroll further, it jumps to its last page and the
						// cursor is pinned to the last row.
						map.scroll(0, -map.getMapHeight()+map.getVisibleSize()[1]);
						cursorTileY = map.getMapHeight()-1;
						cursorY = (map.getVisibleSize()[1]-2)<<4;
						break;
					}
				}
				else
					cursorY+=scrollSpeed<<4;
				
				
				cursorTileY+=scrollSpeed;
				
				if(selecting)
					selEndY++;
			}
			break;
		case RIGHT:
			if(cursorTileX < map.getMapWidth() - 1  && cursorTileX + scrollSpeed <= map.getMapWidth() - 1)
			{
				if(cursorX + (scrollSpeed << 5) > screenWidth)
				{
					if(map.canScrollTo(-scrollSpeed, 0))
						map.scroll(-scrollSpeed, 0);
					else
					{
						// Same end-of-map handling as DOWN, for the last column.
						map.scroll(-map.getMapWidth()+map.getVisibleSize()[0], 0);
						cursorTileX = map.getMapWidth()-1;
						cursorX = (map.getVisibleSize()[0]-2)<<4;
						break;
					}
				}
				else
					cursorX+=scrollSpeed<<4;
				
				
				cursorTileX+=scrollSpeed;
				
				if(selecting)
					selEndX++;
			}
			break;
		case FIRE:
			if(!editMode)
			{
				// FIRE tries each case in order and acts on the first that applies: menu choice,
				// placing, finishing a drag selection, ordering a group, picking an entity, then
				// acting with the current selection.
				if(menuIndex!=-1)
				{
					// Offset 0 is the repair slot; choosing it calls repair() on the selected
					// building and closes the menu.
					if(menuOffset == 0)
					{
						((Building)selected).repair();
						// Closing the menu here ends this press. Repair does not also start a
						// placement or an order.
						menuIndex = -1;
						break;
					}
					switch(menuIndex)
					{
					case 0:
						// A building type is picked up for placement only if the player's
						// availability table allows it. Otherwise the menu stays open.
						if(myPlayer.getAvailability()[menuItems[menuIndex][menuOffset]])
						{
							placeType = menuItems[menuIndex][menuOffset];
							placing = true;
							menuIndex = -1;
						}
						break;
					case 3:
						((Building)selected).setOrder(menuItems[menuIndex][menuOffset]);
						menuIndex = -1;
						break;
					case 4:
						((Building)selected).setOrder(menuItems[menuIndex][menuOffset]);
						menuIndex = -1;
						break;
					case 5:
						((Building)selected).setOrder(menuItems[menuIndex][menuOffset]);
						menuIndex = -1;
						break;
					}
					
					
					// Leaves FIRE so a menu press never also selects or moves anything.
					break;
				}
				// If the spot is not valid, the press falls through to the other cases instead of
				// placing.
				if(placing && level.canPlace(placeType, cursorTileX, cursorTileY, player, -1, true))
				{
					level.placeBuilding(placeType, cursorTileX, cursorTileY, player, -1, true);
					placing = false;
				}
				else
				if(selecting)
				{
					// Collects the player's own units (kind 0) whose tiles lie in the ordered
					// rectangle, leaving out the end row and column. From (2,2) to (4,3), tiles x
					// 2-3 on row 2 are scanned.
					Vector vector = new Vector();
					int sx = selStartX;
					int ex = selEndX;
					int sy = selStartY;
					int ey = selEndY;
					
					if(selStartX > selEndX)
					{
						sx = selEndX;
						ex = selStartX;
					}
					if(this.selStartY > selEndY)
					{
						sy = selEndY;
						ey = selStartY;
					}
					for(int i = sx; i < ex; i++)
					{
						for(int j = sy; j < ey; j++)
						{
							Entity e = level.getObjectAt(i, j);
							if(e!=null)
							{
								if(e.getKind() == 0 && e.getTeam() == myPlayer.getId())
									vector.addElement(e);
							}
						}
					}
					
					selectedUnits = new Entity[vector.size()];
					for(int i = 0; i < selectedUnits.length; i++)
						selectedUnits[i] = (Entity)vector.elementAt(i);
					
					vector.removeAllElements();
					selecting = false;
					selected = null;
					groupMode = true;
					
					// An empty box leaves nothing selected and plays no sound.
					if(selectedUnits.length == 0)
					{
						groupMode = false;
						break;
					}
					
					alerts.playAt(0);
					
					// A box holding one unit turns into a single selection, so the info panel
					// shows it.
					if(selectedUnits.length == 1)
					{
						selected = selectedUnits[0];
						groupMode = false;
					}
					
				}
				else if(groupMode)
				{
					for(int i = 0; i < selectedUnits.length; i++)
					{
						if(selectedUnits[i]!=null)
						{
							Unit u = (Unit)selectedUnits[i];
							Entity target;
							// Every living group member gets the same order. An entity of another
							// team at the cursor becomes an attack target; anything else becomes a
							// move destination.
							if((target = level.getObjectAt(cursorTileX, cursorTileY))!=null)
							{
								if(target.getTeam() != myPlayer.getId())
									u.setTarget(target);
								else
									u.setDestination(cursorTileX, cursorTileY);
							}
							else
								u.setDestination(cursorTileX, cursorTileY);
						}
					}
					alerts.playAt(1);
				}
				else if(selected == null)
				{
					// Picks whatever is under the cursor, which may be null. The sound plays only
					// for the player's own units.
					selected = level.getObjectAt(cursorTileX, cursorTileY);
					if(selected != null) 
						if(selected.getKind() == 0 && selected.getTeam() == myPlayer.getId())
							alerts.playAt(0);
					
				}
					
				else
				{
					
				
					// Clicking another entity on the selected entity's team switches the selection
					// to it.
					if(level.getObjectAt(cursorTileX, cursorTileY)!= null)
					if(this.selected.getTeam() == level.getObjectAt(cursorTileX, cursorTileY).getTeam())
					{
						if(level.getObjectAt(cursorTileX, cursorTileY) != selected)
						{
							selected = level.getObjectAt(cursorTileX, cursorTileY);
							break;
						}
					}
						
					// Only the player's own selection responds past this point. Enemy selections
					// are just shown.
					if(selected.getTeam() == myPlayer.getId())
						switch(selected.getKind())
						{
						case 0:
							Unit u = (Unit)selected;
							// a unit with ability 4 deploys into a building on its own tile
							if(u.canPerform(4) && 
								level.canPlace(0, u.getX(), u.getY(), myPlayer.getId(), u.getTeam(), false))
								if(cursorTileX == u.getX() && cursorTileY == u.getY())
								try {
									level.placeBuilding(0, u.getX(), u.getY(), myPlayer.getId(), u.getTeam(), false);
									level.removeObject(u);
									selected = null;
									return;
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							Entity target;
							if((target = level.getObjectAt(cursorTileX, cursorTileY))!=null)
							{
								if(target.getTeam() != myPlayer.getId())
									u.setTarget(target);
								else
									u.setDestination(cursorTileX, cursorTileY);
							}
							else
								u.setDestination(cursorTileX, cursorTileY);
							alerts.playAt(1);
							break;
						case 1:
							// Clicking anywhere but the selected building reselects, which may
							// clear the selection.
							if(level.getObjectAt(cursorTileX, cursorTileY) != selected)
							{
								selected = level.getObjectAt(cursorTileX, cursorTileY);
								break;
							}
							
							
							
							Building b = (Building)selected;
							
							// Clicking a building whose state is not 0 toggles its menu. The menu
							// index is the building type, and the menu opens at its first item.
							if(level.getObjectAt(cursorTileX, cursorTileY) == selected && b.getState() != 0)
							if(b.getType() == menuIndex)
							{
								menuIndex = -1;
								break;
							}
							else
							{
								menuIndex = b.getType();
								menuScroll = 0;
								menuOffset = 0;
								menuCursor = 0;
								break;
							}
							break;
						}
				}
			}
			break;
		}
		switch(pendingKey)
		{
		
		// # first closes an open menu. A second press cancels placement, selection and group mode.
		case KEY_POUND:
			if(menuIndex != -1)
			{
				menuIndex = -1;
				break;
			}
			
			placing = false;
			selected = null;
			selecting = false;
			groupMode = false;
			selectedUnits = null;
			break;
		// 1 anchors a drag selection at the cursor tile. Arrow presses then move its end corner.
		case KEY_NUM1:
			if(!editMode)
			{
				selecting = true;
				selStartX = cursorTileX;
				selEndX = cursorTileX;
				selStartY = cursorTileY;
				selEndY = cursorTileY;
			}
			break;
			
		// '0' toggles edit mode, but only while no menu is open.
		case KEY_NUM0:
			// Edit mode toggles only while no menu is open. Any drag in progress is dropped.
			if(menuIndex==-1)
			{
				editMode = !editMode;
				selecting = false;
			}
			break;
		
		
		}
		pendingKey = 0;
		
			
	}


	/**
	 * The key is handled on the calling thread as soon as it arrives.
	 */
	public final void keyPressed(final int keyCode)
	{
		pendingKey = keyCode;
		processKey();
	}

	/**
	 * Repeats go through the same path, so holding an arrow keeps moving the cursor.
	 */
	public final void keyRepeated(final int keyCode) 
	{
			pendingKey = keyCode;
		processKey();
	}
	
	/**
	 * Rebuilds the map view from the level. It clears all sprites, copies the board into a byte
	 * grid indexed [x][y], then makes a sprite for every object as onAdded would. Buildings get
	 * their finished images instead of the prebuild image, and projectiles are handed to onAdded.
	 * Any exception stops the rebuild part way.
	 */
	public final void rebuildMap() 
	{
		try
		{ map.clearSprites();
		int width = level.board.width;
		int height = level.board.height; 
		Grid grid = level.board;
		byte[][] terrain = new byte[width][height];
		for(int i = 0; i < width; i++)
			for(int j = 0; j < height; j++)
			{
				terrain[i][j] = grid.getCell(i, j);
			}
		
		map.setTerrain(terrain);

	    map.scroll(0, 0);

	    System.gc();
		Enumeration en = level.objects.elements();
		while(en.hasMoreElements())
		{
		Sprite sprite = null;
		Entity entity;
		if((entity = (Entity)en.nextElement()).getKind() == 1) 
		{
			// A building's frames are its size in tiles times 16 pixels, drawn from the team's
			// image set.
			sprite = new Sprite(Assets.baseFrames[entity.getType()][entity.getTeam()], 
							entity.getWidth()<<4, 
							entity.getHeight()<<4);
			sprite.setFrameSequence(new int[]{0});
			// A turret turns, as after onBuilt.
			if(entity.getType() == 6)
				sprite.setFrameSequence(new int[]{2,1,0,7,6,5,4,3});
				
			sprite.setFrame(0);
		}

		if(entity.getKind() == 0)
		{
			int w = Assets.unitFrames[entity.getType()][entity.getTeam()].getWidth();
			int h = Assets.unitFrames[entity.getType()][entity.getTeam()].getHeight();
			Unit unit = (Unit)entity;
			// Units with terrainFlags 0 use a sheet with eight direction columns. The frame
			// sequence maps facing 0 to raw frame 2, and so on. Units with ability 6 have a second
			// row, and onUpdate reaches it with facing+8. A sheet 256 wide gives 32-pixel frames
			// with the reference pixel at 8, centred on a 16-pixel tile.
			if(Unit.terrainFlags[unit.getType()] == 0)
			{
			if(unit.canPerform(6))
			{
			sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
					w / 8, h / 2);
			
			sprite.defineReferencePixel((w / 8 - 16) / 2, (h/2-16)/2);
			
			System.out.println(sprite.getRawFrameCount());
			
			sprite.setFrameSequence(new int[]{
					2,1,0,7,6,5,4,3,
					10,9,8,
					15,14,13,12,11
			});
			}
			else
			{
			sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
					w / 8, h);
			
			sprite.defineReferencePixel((w / 8 - 16) / 2, (h-16)/2);
			
			sprite.setFrameSequence(new int[]{
					2,1,0,7,6,5,4,3});
			}
			sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);
			}
			else
			{
			// Other units use square frames of h/4 pixels in four rows. frameOrders gives the four
			// frames for the current facing, and 3*moveTimer picks one: progress 0.5 selects frame
			// 1.
			sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
					h / 4, h / 4);
			centerSprite(sprite, h / 4);
			System.out.println(sprite.getRawFrameCount());
			sprite.setFrameSequence(frameOrders[unit.getFacingValue()]);
			sprite.setFrame((int)(3*unit.getMoveTimer()));
			}
		}
		
		
		// A projectile gets its path and sprite as when it was added.
		if(entity.getKind() == 2)
		{
			onAdded(entity);
			continue;
		}
		// Other move classes keep the animation frame chosen above.
		if(entity.getKind() == 1 || Unit.terrainFlags[entity.getType()] == 0)
			sprite.setFrame(entity.getFacingValue());
		sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);
		map.addSprite(sprite,entity.getSerial(),entity.getKind());
		
		}
		}
		catch(Exception z){
			z.printStackTrace();
		} 
		
		

		
	}

	/**
	 * Draws the menu panel centred on screen, with the current item's label in a strip above it.
	 * menuIndex and selected.getType() agree while the menu is open, because FIRE with an open
	 * menu never changes the selection.
	 */
	private void drawMenu()
	{
		if(menuIndex == -1)
			return;
		// The menu closes by itself once its building is gone or destroyed.
		if(selected == null || selected.getHealth()<=0)
		{
			menuIndex =-1;
			return;
		}
		
		screen.setStrokeStyle(Graphics.SOLID);
		int px = screenWidth/2 - Assets.menuIcon.getWidth()/2;
		int py = screenHeight/2 - Assets.menuIcon.getHeight()/2;
		int px2 = px + Assets.menuIcon.getWidth()-Assets.infoIcon.getWidth();
		screen.drawImage(Assets.menuIcon,px,  py-font.getHeight()-3, Graphics.TOP|Graphics.LEFT);
		screen.drawImage(Assets.menuIcon,px,  py, Graphics.TOP|Graphics.LEFT);
		screen.drawImage(Assets.infoIcon, px+Assets.menuIcon.getWidth()-Assets.infoIcon.getWidth(), py, Graphics.TOP|Graphics.LEFT);
		screen.drawImage(Assets.arrowUpIcon, px+3, py + 2, Graphics.TOP|Graphics.LEFT);
		
		
		screen.drawImage(Assets.arrowDownIcon, px+3, py+Assets.menuIcon.getHeight()-Assets.arrowDownIcon.getHeight()-3, Graphics.TOP|Graphics.LEFT);

		screen.drawString(menuLabels[selected.getType()][menuOffset], px+3, py - font.getHeight()+1, Graphics.TOP|Graphics.LEFT);
		
		// In the build menu, the highlight turns red when the player cannot build the highlighted
		// type yet.
		if(selected.getType() == 0
				&& !myPlayer.getAvailability()[menuItems[0][menuOffset]])
				screen.setColor(255,0,0);
		else
				screen.setColor(0x00ff00);
		// The highlight moves down by one icon height plus a 1-pixel gap for each row of
		// menuCursor.
		screen.drawRect(px+3, py+9 + (Assets.buildingIcons[0].getHeight()+1)*menuCursor, 33, 25);
		// Slot 0 always shows the repair icon. The switch fills the rest for menus 0, 3, 4 and 5.
		// Other menus hold only the repair slot.
		Image[] menuItemIcons = new Image[menuItems[menuIndex].length];
		menuItemIcons[0] = Assets.repairIcon;
		
		screen.drawImage(Assets.moneyIcon, px2+3, py + 3, Graphics.TOP|Graphics.LEFT);
		screen.drawImage(Assets.energyIcon, px2+3, py + 3 + font.getHeight(), Graphics.TOP|Graphics.LEFT);
		
		if(menuOffset == 0)
		{
			drawUnitInfo();
		}
		
		switch(menuIndex)
		{
		case 0:
			try{if(myPlayer.getAvailability()[menuItems[menuIndex][menuOffset]])
				screen.setColor(0x00ff00);
			else
				screen.setColor(0xff0000);
			if(menuOffset!=0)
			{
			// Cost and build time of the highlighted building, shown beside the money and energy
			// icons.
			screen.drawString(""+Building.costs[menuItems[0][menuOffset]], px2+10, py + 2, Graphics.TOP|Graphics.LEFT);
			screen.drawString(""+Building.buildTimes[menuItems[0][menuOffset]], px2+10, py + 1+font.getHeight(), Graphics.TOP|Graphics.LEFT);
			}
			for(int i = 1; i < menuItems[0].length; i++)
			{
				
			menuItemIcons[i] = Assets.buildingIcons[menuItems[0][i]];
			}
			
			}
			catch(Exception z){z.printStackTrace();}
			break;
		case 3:
			try{
				screen.setColor(0x00ff00);

				if(menuOffset!=0)
				{
				// Cost and build time of the highlighted unit, from Unit's tables.
				screen.drawString(""+Unit.unitCost[menuItems[menuIndex][menuOffset]], px2+10, py + 2, Graphics.TOP|Graphics.LEFT);
				screen.drawString(""+Unit.buildTimes[menuItems[menuIndex][menuOffset]], px2+10, py + 1+font.getHeight(), Graphics.TOP|Graphics.LEFT);
				}
				for(int i = 1; i < menuItems[3].length; i++)
					menuItemIcons[i] = Assets.unitIcons[menuItems[menuIndex][i]];
			}
			catch(Exception z){z.printStackTrace();}
			break;
		case 4:
			try{

				if(menuOffset!=0)
				{
				screen.drawString(""+Unit.unitCost[menuItems[menuIndex][menuOffset]], px2+10, py + 2, Graphics.TOP|Graphics.LEFT);
				screen.drawString(""+Unit.buildTimes[menuItems[menuIndex][menuOffset]], px2+10, py + 1+font.getHeight(), Graphics.TOP|Graphics.LEFT);
				}
				for(int i = 1; i < menuItems[menuIndex].length; i++)
					menuItemIcons[i] = Assets.unitIcons[menuItems[menuIndex][i]];
			}
			catch(Exception z){z.printStackTrace();}
			break;
		case 5:
			try{
				if(menuOffset!=0)
				{
				screen.drawString(""+Unit.unitCost[menuItems[menuIndex][menuOffset]], px2+10, py + 2, Graphics.TOP|Graphics.LEFT);
				screen.drawString(""+Unit.buildTimes[menuItems[menuIndex][menuOffset]], px2+10, py + 1+font.getHeight(), Graphics.TOP|Graphics.LEFT);
				}
				for(int i = 1; i < menuItems[menuIndex].length; i++)
					menuItemIcons[i] = Assets.unitIcons[menuItems[menuIndex][i]];
			}
			catch(Exception z){z.printStackTrace();}
			break;
		default:
			drawUnitInfo();
			break;
		}
		try{
		// Works out which items fill the window. With 7 items and scroll 3, items 3-6 are drawn.
		// When the whole list fits in menuRows, every item is drawn from 0.
		int end = menuRows+menuScroll;
		int start = menuScroll;
		
		if(menuRows >= menuItems[menuIndex].length - menuScroll+1)
			end = menuItems[menuIndex].length - 1;
		
		if(menuRows >= menuItems[menuIndex].length)
		{
			end = menuItems[menuIndex].length;
			start = 0;
		}
		int row = 0;
		for(int i = start; i < end; i++)
		{
			// The first drawn row sits one slot above py+35, and each later row is one icon height
			// plus 1 pixel lower.
			screen.drawImage(menuItemIcons[i], px+4, py+35+(row-1)*(menuItemIcons[i].getHeight()+1), Graphics.TOP|Graphics.LEFT);
			row++;
		}}catch(Exception z){z.printStackTrace();}

	}
	
	/**
	 * Shows the selected building type's own cost and build time. This is used for the repair slot
	 * and for menus without their own branch.
	 */
	private void drawUnitInfo()
	{
		int px = screenWidth/2 - Assets.menuIcon.getWidth()/2;
		int py = screenHeight/2 - Assets.menuIcon.getHeight()/2;
		int px2 = px + Assets.menuIcon.getWidth()-Assets.infoIcon.getWidth();

		screen.drawImage(Assets.moneyIcon, px2+3, py + 3, Graphics.TOP|Graphics.LEFT);
		screen.drawImage(Assets.energyIcon, px2+3, py + 3 + font.getHeight(), Graphics.TOP|Graphics.LEFT);
		
		screen.drawString(""+Building.costs[selected.getType()], px2+10, py + 2, Graphics.TOP|Graphics.LEFT);
		screen.drawString(""+Building.buildTimes[selected.getType()], px2+10, py + 1+font.getHeight(), Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Four animation frames per direction index 0-7. onAdded and onUpdate pick one of them with
	 * (int)(3*progress).
	 */
	private int[][] frameOrders = {
			{2,10,18,26},
			{1,9,17,25},
			{0,8,16,24},
			{7,15,23,31},
			{6,14,22,30},
			{5,13,21,28},
			{4,12,20,27},
			{3,11,19,26}
	};
	
	/**
	 * Syncs one entity's sprite with its state. It also adds a minimap dot and reveals the map
	 * around the player's units. Any exception is printed and the sprite keeps its last state.
	 */
	public final void onUpdate(Entity entity) {
		try
		{
			Sprite sprite = map.getSprite(entity.getSerial());
			
			if(entity.getKind() != 2)
			{
			// Minimap dots are drawn only while the player owns at least one type-7 building and
			// has power above 0, and only on tiles where revealed equals 1. Each dot is one pixel
			// per tile.
			if(myPlayer.getTypeCount(7) != 0 && myPlayer.getPower() > 0)
			{
				if(map.revealed[entity.getX()][entity.getY()] == 1)
				{
					bufferGraphics.setColor(this.colors[entity.getTeam()][0], this.colors[entity.getTeam()][1], this.colors[entity.getTeam()][2]);
					bufferGraphics.fillRect(entity.getX(), entity.getY(), entity.getWidth(), entity.getHeight());
				}
				}
			}
			
			if(entity.getKind() == 2)
			try{
				Projectile proj = (Projectile)entity;
				LinePath path = map.getPath(entity.getSerial());
				int[] point = null;
				// A projectile moves along its stored path at 16 points per unit of progress.
				// Progress 0.5 picks point 8; out-of-range progress leaves the sprite where it
				// was.
				int pos = (int) (proj.getProgress() * 16);
				if(pos >= 0 && pos < path.points.length)
					point = path.points[pos];
				if(point != null)
				sprite.setRefPixelPosition(point[0], point[1]);
			}   
			catch(Exception z)
			{
				z.printStackTrace();
			}
			else
		if(entity.getKind() == 0)
		{
		
			Unit unit = (Unit)entity;
			if(Unit.terrainFlags[unit.getType()] == 0)
			{
			// Units in state 6 show the second-row frame for their facing.
			if(unit.getState() == 6)
			{
				sprite.setFrame(entity.getFacingValue() + 8);
			}
			else
				sprite.setFrame(entity.getFacingValue());	
			
			float progress = unit.getMoveTimer();
			if(unit.isMoving())
				sprite.setRefPixelPosition((int)((unit.getLastX()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][0]), 
						(int)((unit.getLastY()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][1]));
			else
				sprite.setRefPixelPosition(unit.getX()<<4, unit.getY()<<4);
			}
			else
			{
				float progress = unit.getMoveTimer();
				sprite.setFrameSequence(frameOrders[unit.getFacingValue()]);
				sprite.setFrame((int)(3*unit.getMoveTimer()));
				
				if(unit.isMoving())
					sprite.setRefPixelPosition((int)((unit.getLastX()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][0]), 
							(int)((unit.getLastY()<<4) + 16*progress*Unit.directions[unit.getFacingValue()][1]));
				else
					sprite.setRefPixelPosition(unit.getX()<<4, unit.getY()<<4);
			}
			
			// The player's own units reveal every tile within their type's attack range. The loops
			// treat the bounds as an inclusive x0, y0, x1, y1 rectangle.
			if(entity.getTeam() == myPlayer.getId())
				{
				int[] rect = level.board.getBounds(entity.getX(), entity.getY(), 1, 1, Unit.attackRanges[entity.getType()]);
				for(int i = rect[0]; i <= rect[2]; i++)
					for(int j = rect[1]; j <= rect[3]; j++)
						map.revealArea(i,j);
				}
		}
		else
		if(entity.getKind() == 1)
		{
			// Buildings only follow their tile position and facing frame.
			sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);
			
			sprite.setFrame(entity.getFacingValue());
				
		}
		}
		catch(Exception z)
		{
			z.printStackTrace();
		}
	}
	
	/**
	 * Creates and registers the sprite for a new entity. Projectiles also get a LinePath stored
	 * under their serial, which onUpdate reads.
	 */
	public final void onAdded(Entity entity)
	{
		try
		{
			Sprite sprite = null;
			
			if(entity.getKind() == 1)
			{ 
				// A new building starts with a single-frame prebuild image chosen by its width in
				// tiles. onBuilt later swaps in the finished images.
				sprite = new Sprite(Assets.prebuildImages[Building.sizes[entity.getType()][0]-1], 
							Building.sizes[entity.getType()][0]<<4, 
							Building.sizes[entity.getType()][1]<<4);
				
				sprite.setFrameSequence(new int[]{0});
				
				sprite.setFrame(0);
			sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);

				
					// The player's own new buildings reveal a 2-tile border around their
					// footprint.
					if(entity.getTeam() == myPlayer.getId())
					{
						int[] rect = level.board.getBounds(entity.getX(), entity.getY(), 
								entity.getWidth(), entity.getHeight(), 2);
						for(int i = rect[0]; i <= rect[2]; i++)
							for(int j = rect[1]; j <= rect[3]; j++)
								map.revealArea(i,j);
					}
			}
			if(entity.getKind() == 0)
			{
				int w = Assets.unitFrames[entity.getType()][entity.getTeam()].getWidth();
				int h = Assets.unitFrames[entity.getType()][entity.getTeam()].getHeight();
				Unit unit = (Unit)entity;
				if(Unit.terrainFlags[unit.getType()] == 0)
				{
				if(unit.canPerform(6))
				{
				sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
						w / 8, h / 2);
				
				sprite.defineReferencePixel((w / 8 - 16) / 2, (h/2-16)/2);
				
				System.out.println(sprite.getRawFrameCount());
				
				sprite.setFrameSequence(new int[]{
						2,1,0,7,6,5,4,3,
						10,9,8,
						15,14,13,12,11
				});
				}
				else
				{
				sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
						w / 8, h);
				
				sprite.defineReferencePixel((w / 8 - 16) / 2, (h-16)/2);
				
				sprite.setFrameSequence(new int[]{
						2,1,0,7,6,5,4,3});
				}
				sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);
				}
				else
				{
				sprite = new Sprite(Assets.unitFrames[entity.getType()][entity.getTeam()],
						h / 4, h / 4);
				centerSprite(sprite, h / 4);
				System.out.println(sprite.getRawFrameCount());
				sprite.setFrameSequence(frameOrders[unit.getFacingValue()]);
				sprite.setFrame((int)(3*unit.getMoveTimer()));
				}
			}
			if(entity.getKind() == 2)
			{
				Projectile proj = (Projectile)entity;
				// The path from start to target is stored under the projectile's serial. onUpdate
				// reads it and onRemoved deletes it.
				LinePath path = new LinePath(proj.getStartX(),proj.getStartY(),
						proj.getTargetX(),proj.getTargetY());
				map.putPath(path, proj.getSerial());
				
				// A square shell image is a single frame. Otherwise the image is a strip of eight
				// square frames of its height, chosen by facing.
				if(Assets.shellImages[proj.getType()].getWidth() == 
					Assets.shellImages[proj.getType()].getHeight())
				{
					sprite = new Sprite(Assets.shellImages[proj.getType()]);
					sprite.defineReferencePixel((Assets.shellImages[proj.getType()].getWidth() - 16) / 2,
							(Assets.shellImages[proj.getType()].getHeight() - 16) / 2);
					sprite.setFrame(0);
				}
				else
				{
				sprite = new Sprite(Assets.shellImages[proj.getType()], 
						Assets.shellImages[proj.getType()].getHeight(), 
						Assets.shellImages[proj.getType()].getHeight());
				sprite.setFrameSequence(new int[]{0,1,2,3,4,5,6,7});
				sprite.setFrame(proj.getFacingValue());
				sprite.defineReferencePixel((Assets.shellImages[proj.getType()].getWidth()/8 - 16) / 2,
						(Assets.shellImages[proj.getType()].getHeight() - 16) / 2);
	
				sprite.setFrame(entity.getFacingValue());
				}
				// The shell starts at its start tile. onUpdate then moves it along the path.
				sprite.setRefPixelPosition(proj.getStartX()<<4, proj.getStartY()<<4);
			}
			
			map.addSprite(sprite,entity.getSerial(),entity.getKind());
		}
		catch(Exception z)
		{
			z.printStackTrace();
		}
	}
	
	public final void onRemoved(Entity entity)
	{
		try
		{
			// A projectile of any type but 5 leaves an explosion effect at its target tile, built
			// from every raw frame of its type's image. Types other than 1 also update the map
			// overlay there. The path is removed for every projectile.
			if(entity.getKind() == 2)
			{
				if(entity.getType() != 5)
				{
				Projectile proj = (Projectile)entity;
				Sprite sprite = new Sprite(Assets.explosionImages[entity.getType()], 
						Assets.explosionImages[entity.getType()].getHeight(),
						Assets.explosionImages[entity.getType()].getHeight());

				int w = Assets.explosionImages[entity.getType()].getHeight();
			
				int[] seq = new int[sprite.getRawFrameCount()];
				for(int i = 0; i < seq.length; i++)
					seq[i] = i;
				centerSprite(sprite, w);

				sprite.setRefPixelPosition(proj.getTargetX()<<4, proj.getTargetY()<<4);
				
				sprite.setFrameSequence(seq);
				map.addEffect(sprite);
			
			
			if(proj.getType() != 1)
				map.updateOverlay(proj.getTargetX(),proj.getTargetY());
			}
				map.removePath(entity.getSerial());
			}
			
			// A destroyed unit leaves a five-frame explosion centred on its tile.
			if(entity.getKind() == 0)
			{
				Sprite sprite = new Sprite(Assets.explosionImages[0], 
						Assets.explosionImages[0].getHeight(),
						Assets.explosionImages[0].getHeight());
				
				centerSprite(sprite, Assets.explosionImages[0].getHeight());
				sprite.setFrameSequence(new int[]{0,1,2,3,4});
				sprite.setRefPixelPosition(entity.getX()<<4, entity.getY()<<4);
				
				map.addEffect(sprite);
			}
			if(entity.getKind() == 1)
			{
				try
				{
				// A destroyed building leaves one explosion on each tile of its footprint.
				Sprite[] sprites = new Sprite[entity.getWidth()*entity.getHeight()];
				int k = 0;
				for(int i = 0; i < entity.getHeight(); i++)
				{
					for(int j = 0; j < entity.getWidth(); j++)
					{
						sprites[k] = new Sprite(Assets.explosionImages[0], 
								Assets.explosionImages[0].getWidth()/5,
								Assets.explosionImages[0].getHeight());
						
						sprites[k].setFrameSequence(new int[]{0,1,2,3,4});
						
						centerSprite(sprites[k], sprites[k].getHeight());
						// The + binds before <<, so this is (x+j)*16. For example, x 3 and j 1
						// give 64.
						sprites[k].setRefPixelPosition(
								entity.getX()+j<<4, 
								entity.getY()+i<<4);
						map.addEffect(sprites[k]);
						k++;
					}
				}

				}
				catch(Exception z){z.printStackTrace();}
			}
			// The entity's sprite is removed after its effects are added.
			map.removeSprite(entity.getSerial(),entity.getKind());
		}
		catch(Exception z)
		{
			z.printStackTrace();
		}
	}
	
	public final void setCell(int x, int y, byte type)
	{
		// Locks on map, so the terrain change cannot run at the same time as other code that
		// synchronizes on the same map.
		synchronized(map)
		{
		map.updateTerrain(x,y,type);
		}
		
	}
	
	/**
	 * Sets the reference pixel so an h-pixel frame is centred on a 16-pixel tile. For example, h
	 * 32 gives an offset of 8.
	 */
	private static void centerSprite(Sprite sprite, int h)
	{
		sprite.defineReferencePixel((h - 16) / 2,(h - 16) / 2);
	}

	/**
	 * Swaps the prebuild sprite made by onAdded for the team's finished frames. The sprite must
	 * already be in the map.
	 */
	public final void onBuilt(Building building)
	{
		Sprite sprite;
	
		sprite = map.getSprite(building.getSerial());
		sprite.setImage(Assets.baseFrames[building.getType()][building.getTeam()], 
						building.getWidth()<<4, 
						building.getHeight()<<4);
		if(building.getType() == 6)
			sprite.setFrameSequence( new int[]{2,1,0,7,6,5,4,3});
		
		// radius of the area revealed around the building
		int size = 2;
		if(building.getType() == 7)
			size = 12;
		if(building.getType() == 6)
			size = 8;
		if(building.getTeam() == myPlayer.getId())
			{
				int[] rect = level.board.getBounds(building.getX(), building.getY(), 
						building.getWidth(), building.getHeight(), size);
				for(int i = rect[0]; i <= rect[2]; i++)
					for(int j = rect[1]; j <= rect[3]; j++)
						map.revealArea(i,j);
			}
	}

	/**
	 * Starts the render loop on its own thread, with this canvas.
	 */
	public final void run() 
	{
		new RenderThread(this).start();
		
	}

	
	
	
}
