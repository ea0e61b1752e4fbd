package welsania.game;

import android.app.Activity;

/**
 * The 10x6 layout the player changes, indexed [x][y], with its solution, the selected piece, the
 * illegal-move mark and the hint.
 */
public class GameMap {
	
	private MapLoader loader;
	
	private MapObject[][] map;
	private int[][] solution;
	
	private boolean objectSelected;
	private int selectedX;
	private int selectedY;
	
	private boolean illegalMove;
	private int illegalX;
	private int illegalY;
	
	private boolean showHint;
	private int[] hintFrom;
	private int[] hintTo;
	
	public GameMap(Activity activity) {
		loader = new MapLoader(activity);
	}
	
	public void loadMap(int level, int mapId) {
		map = loader.loadMap(level, mapId);
		solution = loader.getSolution(level, mapId);
	}
	
	public void reset(int level, int mapId) {
		map = loader.resetTo(level, mapId);
		unSelectObject();
	}
	
	public void save(int level, int mapId) {
		loader.saveMap(map, level, mapId);
	}
	
	// Only pieces are selected. A square off the grid throws.
	public void selectObjectAt(int x, int y) {
		objectSelected = map[x][y].isMovable();
		selectedX = x;
		selectedY = y;
	}
	
	// The selected piece steps onto a free square left, right, above or below it; any other square
	// is marked as an illegal move.
	public void moveSelectedObjectTo(int x, int y) {
		MapObject target = map[x][y];
		
		if (x == selectedX && y == selectedY)
			return;
		
		if (target.isFree() && Math.abs(x - selectedX) + Math.abs(y - selectedY) == 1) {
			map[x][y] = map[selectedX][selectedY];
			map[selectedX][selectedY] = target;
			selectedX = x;
			selectedY = y;
			
			illegalMove = false;
			showHint = false;
		}
		else {
			illegalMove = true;
			illegalX = x;
			illegalY = y;
		}
	}
	
	public void unSelectObject() {
		objectSelected = false;
		illegalMove = false;
	}
	
	public boolean isMapSolved() {
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 10; x++) {
				if (map[x][y].getId() != solution[x][y])
					return false;
			}
		}
		return true;
	}
	
	// The target is the first square, row by row, whose solution piece is not there; the source
	// holds that piece where the solution does not want it. The solution is the one loadMap read.
	public boolean updateHint(int level, int mapId) {
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 10; x++) {
				if (!new MapObject(solution[x][y]).isMovable() || map[x][y].getId() == solution[x][y])
					continue;
				
				for (int fromY = 0; fromY < 6; fromY++) {
					for (int fromX = 0; fromX < 10; fromX++) {
						if (map[fromX][fromY].getId() == solution[x][y] && solution[fromX][fromY] != solution[x][y]) {
							hintFrom = new int[] { fromX, fromY };
							hintTo = new int[] { x, y };
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public int getArtId(int x, int y) {
		return map[x][y].getArtId();
	}
	
	public boolean isObjectSelected() {
		return objectSelected;
	}
	
	public int getSelectedX() {
		return selectedX;
	}
	
	public int getSelectedY() {
		return selectedY;
	}
	
	public boolean isIllegalMove() {
		return illegalMove;
	}
	
	public int getIllegalX() {
		return illegalX;
	}
	
	public int getIllegalY() {
		return illegalY;
	}
	
	public boolean isShowHint() {
		return showHint;
	}
	
	public void setShowHint(boolean showHint) {
		this.showHint = showHint;
	}
	
	public int[] getHintFrom() {
		return hintFrom;
	}
	
	public int[] getHintTo() {
		return hintTo;
	}
}
