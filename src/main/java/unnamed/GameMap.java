/*
 * Keeps one shared tile map, obtained through getInstance, and draws the part of it under a scroll
 * position measured in 16-pixel tiles. Terrain codes become base tile images according to which of
 * the four neighbours hold matching terrain. A revealed grid chooses the fog tiles laid on top,
 * and an overlay grid adds damage images. setMapSize must run before setTerrain, revealArea or
 * paint because it allocates the grids they index, and setViewSize sets how many tiles paint and
 * scroll cover. Sprites and paths are filed by integer id beside three layer managers and one
 * effect layer.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class GameMap {
	/**
	 * Maps each row array of edgePatterns to its index; the static block below fills it once, at
	 * class load.
	 */
	private static Hashtable patternIndex = new Hashtable();
	/**
	 * Fourteen rows of four flags; updateTerrain and revealArea pass this table to
	 * TextSplitter.indexOfFlags with neighbour flags in the order left, down, right, up, and the
	 * result picks the tile.
	 */
	private static boolean[][] edgePatterns = new boolean[][] {
			{ true,true,true,true },// Tile 0 10
			{ true,false,true,true },// Tile 1 11
			{ false,false,true,true },// Tile 2 12
			{ false,true,true,true },// Tile 3 13
			{ false,true,true,false },// Tile 4 14
			{ true,true,true,false },// Tile 5 15
			{ true,true,false,false },// Tile 6 16
			{ true,true,false,true },// Tile 7 17
			{ true,false,false,true },// Tile 8 18
			{ false,false,false,false },// Tile 9 19
			{ true,false,false,false },// Tile 10 20
			{ false,true,false,false },// Tile 11 21
			{ false,false,true,false },// Tile 12 22
			{ false,false,false,true } };// Tile 13 23

	/**
	 * Offsets {dx, dy} of a cell and its four direct neighbours; the leading {0,0} makes loops
	 * include the cell itself.
	 */
	private static int[][] neighbourOffsets4 = new int[][]{
		{ 0,0 },
		{ -1,0 },
		{ 0,-1 },
		{ 0,1 },
		{ 1,0 }
	};
	/**
	 * The same offsets plus the four diagonals, so a loop visits the cell and all eight cells
	 * around it.
	 */
	private static int[][] neighbourOffsets8 = new int[][]{
		{ 0,0 },
		{ -1,0 },
		{ 0,-1 },
		{ 0,1 },
		{ 1,0 },
		{ -1,-1 },
		{ 1,1 },
		{ -1,1 },
		{ 1,-1 }
	};
	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static GameMap instance;
	// scroll position
	private int scrollX = 0;
	/**
	 * Both scroll values count whole tiles, not pixels: paint shifts them left by 4 to get pixel
	 * offsets, and scroll keeps each one between 0 and map size minus visible tiles plus one.
	 */
	private int scrollY = 0;
	/**
	 * Map size in tiles, set by setMapSize and used as the scroll limit.
	 */
	private int mapWidth = 0;
	private int mapHeight = 0;
	/**
	 * View size in pixels, from setViewSize.
	 */
	private int viewWidth;
	private int viewHeight;
	// all tiles
	private byte[][] terrain;
	/**
	 * Damage overlay per cell: 0 draws nothing, and n draws Assets.damageImages[n - 1];
	 * updateOverlay sets it.
	 */
	private byte[][] overlay;
	/**
	 * Zero-based index into tileImages for each cell, written only through setBaseTile.
	 */
	private byte[][] baseTiles;
	/**
	 * 1 once revealArea has uncovered a cell, 0 before; paint skips the base tile of any cell
	 * still at 0.
	 */
	public byte[][] revealed;
	/**
	 * Index into Assets.hiddenTiles drawn over each cell, where 9 draws nothing; new arrays start
	 * at 0, so every cell shows hiddenTiles[0] until revealArea changes it.
	 */
	private byte[][] topTiles;
	// list of all images used in terrain
	private Image[] tileImages;
	// how many columns and rows of tiles fit on screen
	private byte visibleCols;
	/**
	 * Each is the view size divided by 16 plus one, so a partly visible tile at the edge is still
	 * counted.
	 */
	private byte visibleRows;
	// layers that display tiles and objects
	private LayerManager[] layers = new LayerManager[3];
	/**
	 * Short-lived animated sprites; paint advances each one a frame and drops it once it reaches
	 * its last frame.
	 */
	private LayerManager effectLayer;
	/**
	 * Sprites keyed by integer id, so removeSprite can find the one to take out of its layer.
	 */
	private Hashtable spritesById;
	/**
	 * LinePath objects keyed by integer id, kept apart from sprites; clearSprites leaves them in
	 * place.
	 */
	private Hashtable pathsById;
	
	static{
		for(int i=0;i<edgePatterns.length;i++){
			patternIndex.put(edgePatterns[i], new Integer(i));
		}
	}
	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private GameMap() {
		layers[0] = new LayerManager();
		layers[1] = new LayerManager();
		layers[2] = new LayerManager();
		
		effectLayer = new LayerManager();
		spritesById = new Hashtable();
		pathsById = new Hashtable(25);
	}

	/**
	 * The first call creates the map; later calls return the same object, so all callers share its
	 * grids and layers.
	 */
	public static final GameMap getInstance() {
		if (GameMap.instance == null)
			GameMap.instance = new GameMap();
		return GameMap.instance;
	}

	/**
	 * Returns a new {columns, rows} array counting the tiles that fit in the view.
	 */
	public final int[] getVisibleSize() {
		return new int[] { this.visibleCols, this.visibleRows };
	}

	public final void setViewSize(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		// Example: a 240 x 320 view gives 240/16 + 1 = 16 columns and 320/16 + 1 = 21 rows.
		this.visibleCols = (byte) (viewWidth / 16 + 1);
		this.visibleRows = (byte) (viewHeight / 16 + 1);
		layers[1].setViewWindow(0, 0, viewWidth, viewHeight);
		layers[0].setViewWindow(0, 0, viewWidth, viewHeight);
	}

	/**
	 * Allocates fresh zeroed base, overlay, revealed and top grids, so every cell starts
	 * unrevealed and covered by hiddenTiles[0]; the terrain grid is not made here but passed in
	 * through setTerrain.
	 */
	public final void setMapSize(int width, int height) {
		this.mapWidth = width;
		this.mapHeight = height;
		this.baseTiles = new byte[width][height];
		this.overlay = new byte[width][height];
		this.revealed = new byte[width][height];
		this.topTiles = new byte[width][height];
	}

	public final void setTileImages(Image[] images) {
		this.tileImages = images;
	}

	/**
	 * Stores t minus one, so callers pass one-based tile numbers: t = 1 selects tileImages[0]. An
	 * index off the grid, or a grid that setMapSize has not yet allocated, is caught and printed
	 * rather than thrown.
	 */
	private void setBaseTile(byte t, int x, int y) {
		try {
			this.baseTiles[x][y] = (byte) (t - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only inside the grid; it takes the bounds from revealed because setMapSize gives both
	 * grids the same size.
	 */
	private void setTopTile(byte t, int x, int y) {
		if ((x >= 0) && (x < this.revealed.length) && (y >= 0) && (y < this.revealed[0].length))
			this.topTiles[x][y] = t;
	}

	/**
	 * Draws in an order where later steps cover earlier ones: base tiles and damage, sprite layers
	 * 1, 0 and 2, effects, then fog. Any exception is printed and ends the rest of the frame.
	 */
	public final void paint(Graphics g) {
		try {
			// Covers visibleCols + 1 columns and visibleRows + 1 rows from the scroll position,
			// one more than fits on screen, and skips cells off the map.
			for (int x = this.scrollX; x <= this.scrollX + this.visibleCols; x++) {
				for (int y = this.scrollY; y <= this.scrollY + this.visibleRows; y++) {
					if ((x < this.baseTiles.length) && (x >= 0)
							&& (y < this.baseTiles[0].length) && (y >= 0)) {
						// Unrevealed cells get no base tile or overlay; the fog pass below covers
						// them.
						if (this.revealed[x][y] == 0)
							continue;
						// Tile (x, y) is drawn at ((x - scrollX) * 16, (y - scrollY) * 16); with
						// scrollX 5, column 7 lands at pixel x = 32.
						g.drawImage(this.tileImages[this.baseTiles[x][y]],
								(x - this.scrollX) << 4,
								(y - this.scrollY) << 4, 0);
						if(this.overlay[x][y] != 0){
							g.drawImage(Assets.damageImages[this.overlay[x][y]-1],(x - this.scrollX) << 4,
									(y - this.scrollY) << 4, 0);
						}
					}
				}
			}
			// The unary minus binds before the shift, so layers are offset by -scrollX * 16 pixels
			// and sprites line up with the tiles.
			this.layers[1].paint(g, -this.scrollX << 4, -this.scrollY << 4);

			this.layers[0].paint(g, -this.scrollX << 4, -this.scrollY << 4);

			this.layers[2].paint(g, -this.scrollX << 4, -this.scrollY << 4);

			// An effect on its last frame is removed instead of drawn; any other effect causes the
			// effect layer to be painted and then steps this sprite one frame forward.
			for (int i = 0; i < this.effectLayer.getSize(); i++) {
				Sprite s = (Sprite) this.effectLayer.getLayerAt(i);
				if (s.getFrame() == s.getFrameSequenceLength() - 1)
					this.effectLayer.remove(s);
				else{
					this.effectLayer.paint(g, -this.scrollX << 4,
							-this.scrollY << 4);
					s.nextFrame();
				}					
			}
			// Fog pass over the same cell range as the first loop.
			for (int x = this.scrollX; x <= this.scrollX + this.visibleCols; x++) {
				for (int y = this.scrollY; y <= this.scrollY + this.visibleRows; y++) {
					if ((x < this.topTiles.length) && (x >= 0)
							&& (y < this.topTiles[0].length) && (y >= 0)) {
						// Top tile 9 means no fog; any other value indexes Assets.hiddenTiles.
						if (this.topTiles[x][y] == 9)
							continue;
						else
							g.drawImage(Assets.hiddenTiles[this.topTiles[x][y]],
									(x - this.scrollX) << 4,
									(y - this.scrollY) << 4, 0);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtracts the deltas, so positive values move the view toward 0, then clamps each axis to
	 * 0..size - visible + 1. Example: mapWidth 40 and visibleCols 16 allow scrollX from 0 to 25.
	 */
	public final void scroll(int deltaX, int deltaY) {
		this.scrollX -= deltaX;
		this.scrollY -= deltaY;
		this.scrollX = scrollX < 0 ? 0 : scrollX;
		this.scrollX = scrollX > this.mapWidth - this.visibleCols ? this.mapWidth
				- this.visibleCols + 1
				: scrollX;
		this.scrollY = scrollY < 0 ? 0 : scrollY;
		this.scrollY = scrollY > this.mapHeight - this.visibleRows ? this.mapHeight
				- this.visibleRows + 1
				: scrollY;

	}

	public final void resetScrollX() {
		this.scrollX = 0;
	}

	public final void resetScrollY() {
		this.scrollY = 0;
	}

	/**
	 * Uses the same limits as scroll but moves nothing: it returns true only if subtracting dx and
	 * dy keeps both axes within 0..size - visible + 1.
	 */
	public final boolean canScrollTo(int dx, int dy) {
		if (this.scrollX - dx < 0)
			return false;
		else if (this.scrollX - dx > this.mapWidth - this.visibleCols + 1)
			return false;
		else if (this.scrollY - dy < 0)
			return false;
		else if (this.scrollY - dy > this.mapHeight - this.visibleRows + 1)
			return false;
		else
			return true;
	}

	/**
	 * layer must be 0, 1 or 2; the sprite is appended to that layer manager and filed under id for
	 * getSprite and removeSprite.
	 */
	public final void addSprite(Sprite s, int id, int layer) {
		this.spritesById.put(new Integer(id), s);
		this.layers[layer].append(s);
	}

	/**
	 * Returns null for an id that was never added or has been removed.
	 */
	public final Sprite getSprite(int id) {
		return (Sprite) this.spritesById.get(new Integer(id));
	}

	/**
	 * Replaces the three sprite layers with empty ones and forgets every id; effects and paths
	 * stay.
	 */
	public final void clearSprites() {
		this.layers[0] = new LayerManager();
		this.layers[1] = new LayerManager();
		this.layers[2] = new LayerManager();
		this.spritesById.clear();
	}

	/**
	 * Returns a new {scrollX, scrollY} array, counted in tiles.
	 */
	public final int[] getScroll() {
		return new int[] { this.scrollX, this.scrollY };
	}

	public final int getMapWidth() {
		return this.mapWidth;
	}

	public final int getMapHeight() {
		return this.mapHeight;
	}

	/**
	 * Keeps the caller's array itself, then runs updateTerrain on every cell so each cell is
	 * recomputed along with its neighbours. setMapSize must run first, or setBaseTile has no grid
	 * to write the tiles into.
	 */
	public final void setTerrain(byte[][] terrain) {
		this.terrain = terrain;
		for (int x = 0; x < terrain.length; x++) {
			for (int y = 0; y < terrain[0].length; y++) {
				updateTerrain(x, y, terrain[x][y]);
			}
		}
	}

	/**
	 * Stores value, then rebuilds the base tile of this cell and each of its four direct
	 * neighbours, because a change here alters what they touch. Terrain 0 becomes tile 1; terrains
	 * 1, 3 and 5 pick a tile from the neighbour flags; other codes leave baseTiles as it was.
	 */
	public final void updateTerrain(int x, int y, byte value) {
		this.terrain[x][y] = value;
		boolean isOutOfBounds;
		for (int i = 0; i < GameMap.neighbourOffsets4.length; i++) {
			int xx = x + GameMap.neighbourOffsets4[i][0];
			int yy = y + GameMap.neighbourOffsets4[i][1];
			boolean isOutOfBoundsY = (yy < 0) || (yy >= this.terrain[0].length);
			boolean isOutOfBoundsX = (xx < 0) || (xx >= this.terrain.length);
			isOutOfBounds = isOutOfBoundsX || isOutOfBoundsY;
			if (isOutOfBounds)
				continue;
			// Terrain 0 always uses tile 1, which is tileImages[0].
			if (this.terrain[xx][yy] == 0)
				this.setBaseTile((byte) 1, xx, yy);

			// Terrain 3 joins with neighbours holding terrain 3, 4 or 5.
			if (this.terrain[xx][yy] == 3) {

				boolean left, right, up, down;
				// Here left and right read along y, so they are compared with the map's height.
				if ((yy == 0) || (yy == this.terrain[0].length - 1)) {
					left = right = true;
				} else {
					left = this.terrain[xx][yy - 1] == 3
							|| this.terrain[xx][yy - 1] == 4
							|| this.terrain[xx][yy - 1] == 5;
					right = this.terrain[xx][yy + 1] == 3
							|| this.terrain[xx][yy + 1] == 4
							|| this.terrain[xx][yy + 1] == 5;
				}
				// On the first or last column, both up and down count as joined.
				if ((xx == 0) || (xx == this.terrain.length - 1)) {
					down = true;
					up = true;
				} else {
					down = this.terrain[xx + 1][yy] == 3
							|| this.terrain[xx + 1][yy] == 4
							|| this.terrain[xx + 1][yy] == 5;
					up = this.terrain[xx - 1][yy] == 3
							|| this.terrain[xx - 1][yy] == 4
							|| this.terrain[xx - 1][yy] == 5;
				}
				// A result r gives tile 10 + r, and a result of -1 falls back to tile 10.
				int index = TextSplitter.indexOfFlags(edgePatterns, left, down,
						right, up);
				if (index != -1) {
					this.setBaseTile((byte) (10 + index), xx, yy);
				} else {
					this.setBaseTile((byte) 10, xx, yy);
				}
			}
			// Terrain 1 joins only with terrain 1. At the map edge only the side facing off the
			// map counts as joined: at yy 0, left is true and right is false.
			if (this.terrain[xx][yy] == 1) {
				boolean left, right, up, down;
				if ((yy == 0) || (yy == this.terrain[0].length - 1)) {
					left = yy == 0;
					right = yy == this.terrain[0].length - 1;
				} else {
					left = this.terrain[xx][yy - 1] == 1;
					right = this.terrain[xx][yy + 1] == 1;
				}
				if ((xx == 0) || (xx == this.terrain.length - 1)) {
					down = xx == this.terrain.length - 1;
					up = xx == 0;
				} else {
					down = this.terrain[xx + 1][yy] == 1;
					up = this.terrain[xx - 1][yy] == 1;
				}
				// Results 0 to 9 choose tiles 38 to 47 in no simple order; -1 or any other result
				// gives tile 38, the same as result 9.
				switch (TextSplitter.indexOfFlags(edgePatterns, left, down,
						right, up)) {
				case 0:
					this.setBaseTile((byte) 39, xx, yy);
					break;
				case 1:
					this.setBaseTile((byte) 41, xx, yy);
					break;
				case 2:
					this.setBaseTile((byte) 42, xx, yy);
					break;
				case 3:
					this.setBaseTile((byte) 46, xx, yy);
					break;
				case 4:
					this.setBaseTile((byte) 43, xx, yy);
					break;
				case 5:
					this.setBaseTile((byte) 44, xx, yy);
					break;
				case 6:
					this.setBaseTile((byte) 45, xx, yy);
					break;
				case 7:
					this.setBaseTile((byte) 47, xx, yy);
					break;
				case 8:
					this.setBaseTile((byte) 40, xx, yy);
					break;
				case 9:
					this.setBaseTile((byte) 38, xx, yy);
					break;
				default:
					this.setBaseTile((byte) 38, xx, yy);
					break;
				}
			}
			// Terrain 5 joins only with terrain 5; at an edge both sides on that axis count as
			// joined, as with terrain 3.
			if (this.terrain[xx][yy] == 5) {
				boolean up, down, left, right;
				if ((yy == 0) || (yy == this.terrain[0].length - 1)) {
					left = right = true;
				} else {
					left = this.terrain[xx][yy - 1] == 5;
					right = this.terrain[xx][yy + 1] == 5;
				}
				if ((xx == 0) || (xx == this.terrain.length - 1)) {
					down = true;
					up = true;
				} else {
					down = this.terrain[xx + 1][yy] == 5;
					up = this.terrain[xx - 1][yy] == 5;
				}
				// Results 0 to 9 choose tiles between 20 and 36; any other result gives tile 32,
				// the same as result 9.
				switch (TextSplitter.indexOfFlags(edgePatterns, left, down,
						right, up)) {
				case 0:
					this.setBaseTile((byte) 20, xx, yy);
					break;
				case 1:
					this.setBaseTile((byte) 26, xx, yy);
					break;
				case 2:
					this.setBaseTile((byte) 27, xx, yy);
					break;
				case 3:
					this.setBaseTile((byte) 35, xx, yy);
					break;
				case 4:
					this.setBaseTile((byte) 28, xx, yy);
					break;
				case 5:
					this.setBaseTile((byte) 25, xx, yy);
					break;
				case 6:
					this.setBaseTile((byte) 21, xx, yy);
					break;
				case 7:
					this.setBaseTile((byte) 36, xx, yy);
					break;
				case 8:
					this.setBaseTile((byte) 22, xx, yy);
					break;
				case 9:
					this.setBaseTile((byte) 32, xx, yy);
					break;
				default:
					this.setBaseTile((byte) 32, xx, yy);
					break;
				}
			}
		}

	}

	/**
	 * Uncovers one cell and recomputes the fog of that cell and its eight neighbours; it does not
	 * spread further. An off-map or already revealed cell returns at once, so repeated calls
	 * change nothing.
	 */
	public final void revealArea(int x, int y) {
		if ((x < 0) || (x >= this.revealed.length) || (y < 0)
				|| (y >= this.revealed[0].length))
			return;
		else if ((1 == this.revealed[x][y]))
			return;
		this.revealed[x][y] = 1;

		for (int i = 0; i < GameMap.neighbourOffsets8.length; i++) {
			int xx = x + GameMap.neighbourOffsets8[i][0];
			int yy = y + GameMap.neighbourOffsets8[i][1];
			boolean isOutOfBoundsY = (yy < 0) || (yy >= this.revealed[0].length);
			boolean isOutOfBoundsX = (xx < 0) || (xx >= this.revealed.length);
			boolean isOutOfBounds = isOutOfBoundsX || isOutOfBoundsY;
			if (isOutOfBounds)
				continue;
			// Here a flag is true when the cell on that side is still hidden, or when that side
			// faces off the map.
			boolean left, right, up, down;
			if ((yy == 0) || (yy == this.revealed[0].length - 1)) {
				left = yy == 0;
				right = yy == this.revealed[0].length - 1;
			} else {
				left = this.revealed[xx][yy - 1] == 0; 
				right = this.revealed[xx][yy + 1] == 0;
			}
			if ((xx == 0) || (xx == this.revealed.length - 1)) {
				down = xx == this.revealed.length - 1;
				up = xx == 0;
			} else {
				down = this.revealed[xx + 1][yy] == 0; 
				up = this.revealed[xx - 1][yy] == 0;
			}
			// Result 9 sets top tile 9, which paint skips, so the cell shows uncovered; any result
			// not listed, including -1, leaves the top tile unchanged.
			switch (TextSplitter.indexOfFlags(edgePatterns, left, down, right, up)) {
			case 0:
				setTopTile((byte) 0, xx, yy);
				break;
			case 2:
				setTopTile((byte) 7, xx, yy);
				break;
			case 4:
				setTopTile((byte) 5, xx, yy);
				break;
			case 6:
				setTopTile((byte) 3, xx, yy);
				break;
			case 8:
				setTopTile((byte) 1, xx, yy);
				break;
			case 12:
				setTopTile((byte) 6, xx, yy);
				break;
			case 13:
				setTopTile((byte) 8, xx, yy);
				break;
			case 10:
				setTopTile((byte) 2, xx, yy);
				break;
			case 11:
				setTopTile((byte) 4, xx, yy);
				break;
			case 9:
				setTopTile((byte) 9, xx, yy);
				break;
			}

		}

	}

	/**
	 * Looks the sprite up before dropping its id, because removing it from the layer needs the
	 * lookup; layer must be the same one given to addSprite.
	 */
	public final void removeSprite(int index, int layer) {
		this.layers[layer].remove((Layer) this.spritesById
				.get(new Integer(index)));
		this.spritesById.remove(new Integer(index));
	}

	/**
	 * Effects take no id; paint removes each one after its last frame.
	 */
	public final void addEffect(Sprite s) {
		this.effectLayer.append(s);
	}

	/**
	 * Stores path under i and replaces any path already there.
	 */
	public final void putPath(LinePath path, int i) {
		this.pathsById.put(new Integer(i), path);

	}

	public final LinePath getPath(int i) {
		return (LinePath) this.pathsById.get(new Integer(i));
	}

	public final void removePath(int i) {
		this.pathsById.remove(new Integer(i));
	}

	/**
	 * Sets the damage overlay from the terrain: 0 and 1 give overlay 2 (damageImages[1]), 3 gives
	 * overlay 1 (damageImages[0]), and other codes leave it unchanged. Coordinates are not
	 * checked, so off-map ones throw.
	 */
	public final void updateOverlay(int x, int y) {
		switch (this.terrain[x][y]) {
		case 0:
			this.overlay[x][y] = 2;
			break;
		case 1:
			this.overlay[x][y] = 2;
			break;
		case 3:
			this.overlay[x][y] = 1;
		}
	}
}
