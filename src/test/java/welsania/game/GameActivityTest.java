/*
 * Drives the game screen under Robolectric in landscape, checking the drawn grid, touch handling,
 * saved progress and layout, hints, the sounds setting and music across lifecycle changes. Each
 * test starts with open(), which builds the launcher, presses level 1 and hands the started intent
 * to GameActivity. touch and drag turn grid squares into screen points from the view's padding and
 * square size, and colour reads pixels back from a fresh drawing. setUp hooks ShadowMediaPlayer so
 * each player created is kept in music and counted in created, which the music tests compare.
 */
package welsania.game;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import welsania.tingmeng.R;

/**
 * Each map is opened from the launcher's level button, as a player does. map_1_1 holds piece 8 at
 * (1, 2), wanted at (2, 2), and piece 9 at (8, 2), wanted at (7, 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameActivityTest {
	
	/**
	 * The most recently created MediaPlayer; tests copy it before an action to tell an old player
	 * from a new one.
	 */
	private MediaPlayer music;
	/**
	 * Players created in this test; musicFollowsTheScreen expects 1 after open, so the game did
	 * not start a second player while the launcher's music played.
	 */
	private int created;
	/**
	 * Kept so tests can drive the game's lifecycle after open.
	 */
	private ActivityController<GameActivity> game;
	private GameView view;
	
	@Before
	public void setUp() {
		// Gives every data source empty media info, so creating a player from a resource works
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			music = player;
			created++;
		});
		// The singletons outlive each test's application.
		SoundManager.getInstance().stopMusic();
	}
	
	/**
	 * The click sets MenuActivity's toIntent, so pausing and stopping the menu here leaves its
	 * music running, as a real hand-off would. The GameView is taken as the content view's first
	 * child, and game and view stay set for the other helpers.
	 */
	private GameActivity open() {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		menu.get().getWindow().getDecorView().findViewWithTag("1").performClick();
		menu.pause().stop();
		game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu.get()).getNextStartedActivity()).setup();
		view = (GameView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
		return game.get();
	}
	
	private void touch(int action, int x, int y) {
		// Aims at the centre of square (x, y): with padding 20 and squares of 40, square 2 is hit
		// at 20 + 2.5 * 40 = 120.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getPaddingX() + (x + 0.5f) * view.getSquareWidth(),
				view.getPaddingY() + (y + 0.5f) * view.getSquareHeight(), 0));
	}
	
	private void drag(int x, int y, int toX, int toY) {
		// Down, move, up in a finger's order, so the piece is selected, stepped and released.
		touch(ACTION_DOWN, x, y);
		touch(ACTION_MOVE, toX, toY);
		touch(ACTION_UP, toX, toY);
	}
	
	private void solve() {
		// Each step is one square onto floor, so both are legal.
		drag(1, 2, 2, 2);
		drag(8, 2, 7, 2);
	}
	
	private Bitmap screen() {
		// A new bitmap on every call, so each read sees the current state.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}
	
	// The colour at a square's centre (where the markers are), or near its corner (the tile).
	private int colour(int x, int y, boolean centre) {
		// The centre offset reuses the width, which holds because cells are square; 2 pixels in
		// from the corner only the tile's art shows, not a marker.
		int offset = centre ? view.getSquareWidth() / 2 : 2;
		return screen().getPixel(view.getPaddingX() + x * view.getSquareWidth() + offset, view.getPaddingY() + y * view.getSquareHeight() + offset);
	}
	
	private String stored(String key) {
		return SharedPreferences.getInstance().loadFromBuffer(key);
	}
	
	@Test
	public void opensTheMapCentredWithSquareCells() {
		open();
		
		assertEquals(view.getSquareWidth(), view.getSquareHeight());
		// Leftover width and height split evenly, within 1 pixel of rounding, so the grid is
		// centred.
		assertEquals(view.getWidth() - 10 * view.getSquareWidth(), 2 * view.getPaddingX(), 1);
		assertEquals(view.getHeight() - 6 * view.getSquareHeight(), 2 * view.getPaddingY(), 1);
		// wall, piece 8 and floor of the Init layer
		assertNotEquals(colour(0, 2, false), colour(1, 2, false));
		assertNotEquals(colour(1, 2, false), colour(2, 2, false));
		// Two floor squares draw alike.
		assertEquals(colour(2, 2, false), colour(3, 3, false));
	}
	
	@Test
	public void touchSelectsDragMovesOrMarksReleaseUnselects() {
		open();
		ShadowSoundPool pool = shadowOf(SoundLoader.getInstance().getSoundPool());
		pool.clearPlayed();
		int piece = colour(1, 2, false);
		int floor = colour(2, 2, false);
		
		touch(ACTION_DOWN, 1, 2);
		// Down on a piece draws the white selection marker and plays the select sound.
		assertEquals(Color.WHITE, colour(1, 2, true));
		assertTrue(pool.wasResourcePlayed(R.raw.select));
		
		touch(ACTION_MOVE, 0, 2);
		// The wall left of the piece is marked red as an illegal move.
		assertEquals(Color.RED, colour(0, 2, true));
		
		touch(ACTION_MOVE, 2, 2);
		// A free neighbour takes the piece at once: the old square shows floor, the marker follows
		// and the red mark goes.
		assertEquals(floor, colour(1, 2, false));
		assertEquals(Color.WHITE, colour(2, 2, true));
		assertNotEquals(Color.RED, colour(0, 2, true));
		
		touch(ACTION_UP, 2, 2);
		// After release no marker is left, so even the centre shows the piece; not solved yet,
		// since piece 9 is still away.
		assertEquals(piece, colour(2, 2, false));
		assertEquals(piece, colour(2, 2, true));
		assertTrue(pool.wasResourcePlayed(R.raw.release));
		assertFalse(pool.wasResourcePlayed(R.raw.solved));
	}
	
	@Test
	public void solvedMapShowsPictureAndTapSavesProgress() {
		GameActivity activity = open();
		solve();
		
		assertTrue(shadowOf(SoundLoader.getInstance().getSoundPool()).wasResourcePlayed(R.raw.solved));
		// The colour the solved picture is expected to have at the view's centre.
		assertEquals(0xff30b030, screen().getPixel(view.getWidth() / 2, view.getHeight() / 2));
		
		// Any tap then stores map 1 as level 1's progress and finishes.
		touch(ACTION_DOWN, 0, 0);
		assertEquals("1", stored("basic"));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void backKeyLeavesAndSavesProgressOnlyOnSolvedMap() {
		GameActivity activity = open();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Leaving an unsolved map stores nothing, so the key still reads "".
		assertEquals("", stored("basic"));
		
		activity = open();
		solve();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("1", stored("basic"));
	}
	
	@Test
	public void layoutIsKeptAcrossSessionsAndSolvedMapComesBackReset() {
		open();
		int piece = colour(1, 2, false);
		drag(1, 2, 2, 2);
		// Full teardown before reopening; the next open shows the piece where it was left, but
		// once solved the map opens at its start layout.
		game.pause().stop().destroy();
		
		open();
		assertEquals(piece, colour(2, 2, false));
		drag(8, 2, 7, 2);
		game.pause().stop().destroy();
		
		open();
		assertEquals(piece, colour(1, 2, false));
	}
	
	@Test
	public void resetRestoresInitDeletesLayoutAndHidesHint() {
		open();
		int piece = colour(1, 2, false);
		drag(1, 2, 2, 2);
		game.pause().stop().destroy();
		GameActivity activity = open();
		// After the first step the hint points to (7, 2), whose black centre marker reset must
		// remove.
		shadowOf(activity).clickMenuItem(R.id.menu_item_hint);
		
		shadowOf(activity).clickMenuItem(R.id.menu_item_reset);
		assertEquals(piece, colour(1, 2, false));
		// The saved layout is named after level and map, "1_1".
		assertFalse(activity.getFileStreamPath("1_1").exists());
		assertNotEquals(Color.BLACK, colour(7, 2, true));
	}
	
	@Test
	public void hintShowsMoveThenCooldownAndNoneOnSolvedMap() {
		GameActivity activity = open();
		
		shadowOf(activity).clickMenuItem(R.id.menu_item_hint);
		assertEquals(Color.BLACK, colour(2, 2, true));
		
		shadowOf(activity).clickMenuItem(R.id.menu_item_hint);
		// A second hint at once hits the cooldown.
		assertEquals("11 minutes to next hint", ShadowToast.getTextOfLatestToast());
		
		// With "0" stored under "ht" the next request passes the cooldown; on a solved map none is
		// found and "ht" stays "0", so no new cooldown starts.
		SharedPreferences.getInstance().saveToBuffer("ht", "0");
		solve();
		shadowOf(activity).clickMenuItem(R.id.menu_item_hint);
		assertEquals("No hints available", ShadowToast.getTextOfLatestToast());
		assertEquals("0", stored("ht"));
	}
	
	@Test
	public void soundsItemTurnsSoundsOffAndOnAndIsRemembered() {
		GameActivity activity = open();
		MediaPlayer playing = music;
		
		shadowOf(activity).clickMenuItem(R.id.menu_item_sounds);
		assertFalse(SoundManager.getInstance().isSoundsOn());
		assertEquals("off", stored("sounds"));
		// Turning sounds off ends the playing player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		
		// the next start of the app
		SoundManager.getInstance().setSoundsOn();
		activity = open();
		assertFalse(SoundManager.getInstance().isSoundsOn());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Set sounds on", menu.findItem(R.id.menu_item_sounds).getTitle());
		
		shadowOf(activity).clickMenuItem(R.id.menu_item_sounds);
		assertTrue(SoundManager.getInstance().isSoundsOn());
		assertEquals("on", stored("sounds"));
		assertTrue(music.isPlaying());
	}
	
	@Test
	public void exitLeavesScreenWithMusicPlaying() {
		GameActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_item_exit);
		// Pausing and stopping the game after exit leaves the music playing.
		game.pause().stop();
		
		assertTrue(activity.isFinishing());
		assertTrue(music.isPlaying());
	}
	
	@Test
	public void musicFollowsTheScreen() {
		open();
		MediaPlayer launcherMusic = music;
		assertEquals(1, created);
		assertTrue(launcherMusic.isPlaying());
		
		game.pause();
		// Pausing the game pauses the player, stopping ends it, and coming back creates a new one.
		assertFalse(launcherMusic.isPlaying());
		game.stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(launcherMusic).getState());
		
		game.restart().start().resume();
		assertNotEquals(launcherMusic, music);
		assertTrue(music.isPlaying());
	}
}
