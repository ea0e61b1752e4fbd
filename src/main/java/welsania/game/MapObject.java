package welsania.game;

/**
 * One square of the grid, known by its tile id (a map's gid). Id 1 is floor, ids 2 to 7 are fixed
 * walls and ids 8 to 71 are pieces that can be moved.
 */
public class MapObject {
	
	private int id;
	
	public MapObject(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	// The tile sheet's first gid is 1, so art id 0 is the floor.
	public int getArtId() {
		return id - 1;
	}
	
	public boolean isFree() {
		return id == 1;
	}
	
	public boolean isMovable() {
		return id >= 8;
	}
}
