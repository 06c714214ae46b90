/*
 * Walks the rows of an int table by rowIndex; an out-of-range index is printed and the method
 * returns null.
 */
package unnamed;

public final class RowCursor {
	public int[][] rows;
	public int rowIndex = 0;
	
	public RowCursor(int[][] r){
		rows = r; 
	}
	
	public final int[] getCurrentRow(){
		try{
			return rows[rowIndex];
		}catch(Exception e){
			System.out.println(rowIndex);
			e.printStackTrace();
			return null;
		}
	}
}
