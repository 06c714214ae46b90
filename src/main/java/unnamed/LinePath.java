/*
 * Traces a Bresenham line between two cells in sixteenth-cell steps and stores every visited point
 * in points.
 */
package unnamed;

import java.util.Vector;

public final class LinePath {
	
	///Bresenham algorithm
	public LinePath(int x0, int y0, int x1, int y1)
	{
		
		Vector cells = new Vector();
		
		int longest = 0, shortest = 0, i = 0, dx = 0, dy = 0, incx1 = 0, incy1 = 0, incx2 = 0, incy2 = 0;
		
		// Scaling by 16 makes each step a sixteenth of a cell; (0,0) to (1,0) gives 17 points with
		// x from 0 to 16.
		x0 <<= 4;
		y0 <<= 4;
		x1 <<= 4;
		y1 <<= 4;
		
		//difference
		dx = x1 - x0;
		dy = y1 - y0;		
		
		if (dx < 0)
			incx1 = -1;
		else if  (dx > 0)
			incx1 = 1;

		if (dy < 0)
			incy1 = -1;
		else if  (dy > 0)
			incy1 = 1;
							
		if (dx < 0)
			incx2 = -1;
		else if  (dx > 0)
			incx2 = 1;	
		
		longest = Math.abs(dx);
		shortest = Math.abs(dy);

		if (longest <= shortest) {
			
			//interchange
			longest = Math.abs(dy);
			shortest = Math.abs(dx);
			
			if (dy < 0)
				incy2 = -1;	
			else if (dy > 0)
				incy2 = 1;
			
			incx2 = 0;
		}			

		// Starting the error at half the major length centres the minor-axis steps along the line.
		int numerator = longest >> 1;
		
		for (i = 0; i <= longest; i++) {
			
			cells.addElement(new int[] { x0, y0 });
			
			numerator += shortest;
			
			if (numerator >= longest){
				
				numerator -= longest;
				x0 += incx1;
				y0 += incy1;
			}
			else {
				x0 += incx2;
				y0 += incy2;	
			}
		}
		
		try
		{			
			// Points stay in the scaled units; nothing divides them back by 16.
			this.points = new int[cells.size()][2];
			
			for (i = 0; i < cells.size(); i++){
				
				int[] point = (int[])cells.elementAt(i);
				points[i][0] = point[0];
				points[i][1] = point[1];
			}
		}
		catch (Exception e) { }
	}

	public int[][] points;
}
