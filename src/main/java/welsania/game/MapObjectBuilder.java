package welsania.game;

/**
 * Makes the MapObject of a tile id.
 */
public class MapObjectBuilder {
	
	public MapObject create(int id) {
		return new MapObject(id);
	}
}
