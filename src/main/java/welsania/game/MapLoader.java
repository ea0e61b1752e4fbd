/*
 * Produces 10 by 6 grids of MapObject for a level and mapId, indexed [x][y]. loadMap prefers the
 * player's file in app-private storage named level_mapId and falls back to the Init layer of the
 * map_level_mapId XML resource. saveMap writes that file and resetTo deletes it. Both sources pass
 * through build, which turns each integer id into an object through MapObjectBuilder.
 */
package welsania.game;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MapLoader {
	
	private Activity activity;	
	private MapObjectBuilder builder;
	
	public MapLoader(Activity activity) {
		this.activity = activity;
		builder = new MapObjectBuilder();
	}
	
	// deletes userMap
	// returns the clean XmlMap
	public MapObject[][] resetTo(int level, int mapId) {
				
		// With the saved file removed, later loadMap calls also fall back to the XML layout.
		activity.deleteFile(level + "_" + mapId);
			
		return build(parseFromXml(level, mapId, false));
	}
	
	// return the userMap solution
	public int[][] getSolution(int level, int mapId) {		
		return parseFromXml(level, mapId, true);
	}
	
	// builds a MapObject[][] from the get id-map
	private MapObject[][] build(int[][] map) {

		MapObject[][] objMap = new MapObject[10][6];
		
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 10; x++) {
				objMap[x][y] = builder.create(map[x][y]);
			}
		}
		
		return objMap;
	}
	
	// save map to internal storage
	public void saveMap(MapObject[][] map, int level, int mapId) {
		try {
			String filename = level + "_" + mapId;
			
			FileOutputStream fos = activity.openFileOutput(filename, Activity.MODE_PRIVATE);			
			OutputStreamWriter writer = new OutputStreamWriter(fos);
			
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 10; x++) {
					// Each id is written as one character in row-major order, the same order
					// loadMap reads them back.
					writer.write(map[x][y].getId());
				}
			}
			writer.close();
			
		} catch (Exception ex) {
			Log.w("Flight", "MapLoader: save failed: " + ex);
		}
	}
	
	// load userMap
	public MapObject[][] loadMap(int level, int mapId) {
		
		int[][] intMap;
		
		try {
			String filename = level + "_" + mapId;
			
			FileInputStream fis = activity.openFileInput(filename);
			InputStreamReader reader = new InputStreamReader(fis);
			
			intMap = new int[10][6];
			
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 10; x++) {
					// Reads one character per cell in the same order saveMap wrote them; any
					// exception here, such as a missing file, switches to the XML layout.
					intMap[x][y] = reader.read();
				}
			}			
			reader.close();
			
		} catch (Exception ex) {			
			// loading failed, so we use XmlMap instead
			intMap = parseFromXml(level, mapId, false);
		}
				
		return build(intMap);
	}
	
	private int[][] parseFromXml(int level, int mapId, boolean solution) {
		
		int[][] intMap = new int[10][6];
				
		String filename = "map_" + level + "_" + mapId;
		
		Resources res = activity.getResources();
		int id = res.getIdentifier(filename, "xml", "welsania.tingmeng");		
		XmlResourceParser parser = res.getXml(id);
		
		try {			
			int position_x = 0, position_y = 0;
			boolean saveData = false;
			
			// Walks the XML events. A layer tag turns collection on only when its name is Solution
			// (for solution true) or Init (for solution false). Each tile tag inside such a layer
			// stores its gid attribute, or 0 when the attribute is absent.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {	
				if (eventType == XmlPullParser.START_TAG) {
					
					if (saveData && parser.getName().equals("tile")) {
						intMap[position_x][position_y] = parser.getAttributeIntValue(null, "gid", 0);
						// Cells fill row by row: the 11th tile lands at (0, 1), and the method
						// returns as soon as the 60th tile fills (9, 5). Cells that are never
						// reached stay 0.
						position_x++;
						
						if (position_x == 10) {
							position_x = 0;
							position_y++;
							
							if (position_y == 6)
								return intMap;
						}
					}
					else if (parser.getName().equals("layer")) {
						if (solution && parser.getAttributeValue(null, "name").equals("Solution"))
							saveData = true;
						else if (!solution && parser.getAttributeValue(null, "name").equals("Init"))
							saveData = true;
						else
							saveData = false;
					}
				}
			}           
		} catch (Exception ex) {
			Log.w("Sampo Lock", "MapLoader: XML-Parsing error: " + ex.getMessage());
			// Any parsing failure ends the process after logging.
			System.exit(0);
		} finally {
			parser.close();
		}
		return intMap;
	}
}
