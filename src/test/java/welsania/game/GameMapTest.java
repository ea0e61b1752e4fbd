/*
 * Unit tests of GameMap on map_1_1, with a MenuActivity only as the Context its loader needs.
 * setUp loads level 1 map 1 afresh for each test, and move runs a select, step and unselect cycle
 * as one touch would.
 */
package welsania.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * map_1_1: walls round the edge, piece 8 (art 7) at (1, 2) wanted at (2, 2), piece 9 at (8, 2)
 * wanted at (7, 2).
 */
@RunWith(RobolectricTestRunner.class)
public class GameMapTest {
	
	private GameMap map;
	
	@Before
	public void setUp() {
		map = new GameMap(Robolectric.setupActivity(MenuActivity.class));
		map.loadMap(1, 1);
	}
	
	private void move(int x, int y, int toX, int toY) {
		map.selectObjectAt(x, y);
		map.moveSelectedObjectTo(toX, toY);
		map.unSelectObject();
	}
	
	@Test
	public void onlyPiecesAreSelectedAndSquaresOffTheGridThrow() {
		// Neither square is a piece, so nothing stays selected.
		map.selectObjectAt(1, 1);
		assertFalse(map.isObjectSelected());
		map.selectObjectAt(0, 2);
		assertFalse(map.isObjectSelected());
		map.selectObjectAt(1, 2);
		assertTrue(map.isObjectSelected());
		
		// Row 6 is one past the grid; reading the target square throws before any check.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> map.moveSelectedObjectTo(1, 6));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> map.selectObjectAt(-1, 2));
	}
	
	@Test
	public void pieceStepsOnlyOntoAFreeNeighbour() {
		map.selectObjectAt(1, 2);
		map.moveSelectedObjectTo(1, 2);
		assertFalse(map.isIllegalMove());
		
		// A diagonal is two steps away, so it is illegal.
		map.moveSelectedObjectTo(2, 3);
		assertTrue(map.isIllegalMove());
		assertEquals(2, map.getIllegalX());
		assertEquals(3, map.getIllegalY());
		
		map.setShowHint(true);
		// One square down onto floor: the pieces swap, leaving art 0 behind, and the hint is
		// hidden.
		map.moveSelectedObjectTo(1, 3);
		assertFalse(map.isIllegalMove());
		assertFalse(map.isShowHint());
		assertEquals(3, map.getSelectedY());
		assertEquals(7, map.getArtId(1, 3));
		assertEquals(0, map.getArtId(1, 2));
		
		// The wall is marked illegal; reset clears the mark and selection and restores the start.
		map.moveSelectedObjectTo(0, 3);
		map.reset(1, 1);
		assertFalse(map.isObjectSelected());
		assertFalse(map.isIllegalMove());
		assertEquals(7, map.getArtId(1, 2));
	}
	
	@Test
	public void hintTakesTheFirstMissingPieceRowByRowUntilSolved() {
		// Row 2 is the first with a missing piece, wanted at (2, 2), held at (1, 2).
		assertTrue(map.updateHint(1, 1));
		assertArrayEquals(new int[] { 1, 2 }, map.getHintFrom());
		assertArrayEquals(new int[] { 2, 2 }, map.getHintTo());
		
		move(1, 2, 2, 2);
		assertTrue(map.updateHint(1, 1));
		assertArrayEquals(new int[] { 8, 2 }, map.getHintFrom());
		assertArrayEquals(new int[] { 7, 2 }, map.getHintTo());
		assertFalse(map.isMapSolved());
		
		move(8, 2, 7, 2);
		assertTrue(map.isMapSolved());
		// Nothing is missing on a solved map, so no hint is found.
		assertFalse(map.updateHint(1, 1));
	}
}
