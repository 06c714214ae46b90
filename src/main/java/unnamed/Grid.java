/*
 * Fixed-size grid addressed [x][y] that holds a cell type, an integer mark and an occupying Entity
 * for each cell. Reads off the grid return -1 or null, and writes there are ignored. setCell
 * appends {x, y} to changes for every cell whose value it actually alters.
 */
package unnamed;

import java.util.Vector;

public final class Grid {
	private int[][] marks;
	private byte[][] cells;
	private Entity[][] objects;
	public int width, height;
	/**
	 * Holds {x, y} pairs, one for each real change made by setCell.
	 */
	Vector changes;

	public Grid(int width, int height) {
		this.marks = new int[width][height];
		this.cells = new byte[width][height];
		this.objects = new Entity[width][height];
		this.changes = new Vector();
		this.width = width;
		this.height = height;
	}

	public final void setCell(int x, int y, int c) {
		if(this.inBounds(x, y) && this.getCell(x, y)!= c){
			this.cells[x][y] = (byte) c;
			int[] change = new int[]{x,y};
			this.changes.addElement(change);
		}
	}

	public final byte getCell(int x, int y) {
		if(this.inBounds(x, y)) 
			return this.cells[x][y];
		else
			return -1;
	}
	
	/**
	 * A zero mark sets the cell to 0 and any other mark sets it to 1; the mark itself is stored as
	 * given.
	 */
	public final void setCellAndMark(int x, int y, int mark) {
		if (this.inBounds(x,y)){
			if(mark == 0){
				this.setCell(x,y,0);
			}else{
				if(this.getCell(x,y)!=1){
					this.setCell(x,y,1);
				}
			}
			marks[x][y] = mark;
		}
	}
	
	public final int getMark(int x, int y) {
		if(inBounds(x,y)){
			return this.marks[x][y];
		}else{
			return -1;
		}
	}

	public final void setObject(int x, int y, Entity ob) {
		if (this.inBounds(x, y))
			this.objects[x][y] = ob;
	}

	public final Entity getObject(int x, int y) {
		if (inBounds(x, y))
			return this.objects[x][y];
		else
			return null;
	}

	public final boolean inBounds(int x, int y) {
		if (x<0) return false;
		if (y<0) return false;
		if (x >= this.width) return false;
		if (y >= this.height) return false;
		return true;
	}
	// searches square rings of growing radius around (x, y) for a free cell of type 1
	public final int[] findFreeCellNear(int x, int y){
		
		try{
			// Checks the top row, bottom row, right column and then left column of each ring, for
			// radius 1 to 10. The centre cell is never tested, and off-grid cells fail because
			// getCell gives -1. At radius 1 the first cell tried is (x - 1, y - 1).
			int radius = 1;
			while(radius <= 10){
				for(int i=-radius ; i<=radius ; i++){
					if((getCell(x+i, y-radius)==1)&&(getObject(x+i, y-radius)==null)){
						return new int[]{x+i,y-radius};
					}
				}
				for(int i=-radius ; i<=radius ; i++){
					if((getCell(x+i, y+radius)==1)&&(getObject(x+i, y+radius)==null)){
						return new int[]{x+i,y+radius};
					}
				}
				for(int i=-radius ; i<=radius ; i++){
					if((getCell(x+radius, y+i)==1)&&(getObject(x+radius, y+i)==null)){
						return new int[]{x+radius,y+i};
					}
				}
				for(int i=-radius ; i<=radius ; i++){
					if((getCell(x-radius, y+i)==1)&&(getObject(x-radius, y+i)==null)){
						return new int[]{x-radius,y+i};
					}
				}
				radius++;
			}	
			
		}catch(Exception e){
			e.printStackTrace();
		}
		// No free cell was found within 10 steps.
		return new int[]{-1,-1};
	}
	/**
	 * Returns {left, top, right, bottom} of the box grown by padding, and clamps only left and top
	 * to the grid. Example: x 2, y 3, w 2, h 2, padding 3 gives {0, 0, 6, 7}.
	 */
	public final int[] getBounds(int x, int y, int w, int h, int padding){
		int[] bounds = new int[4];
		int x_ = x-padding;x_ = x_<0?0:x_;
		int y_ = y-padding;y_ = y_<0?0:y_;
		int w_ = x+padding+w-1;
		int h_ = y+padding+h-1;
		x_ = x_ > this.cells.length-1?this.cells.length-1:x_;
		y_ = y_ > this.cells[0].length-1?this.cells[0].length-1:y_;
		bounds[0] = x_;
		bounds[1] = y_;
		bounds[2] = w_;
		bounds[3] = h_;
		return bounds;
	}
}
