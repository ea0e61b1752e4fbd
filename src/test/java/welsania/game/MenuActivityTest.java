/*
 * Tests the launcher: which map a level button opens from stored progress, the loading of the
 * sound config, the guards in SoundManager and the music across the menu's lifecycle. setUp keeps
 * each created MediaPlayer in music and turns sounds on and music off, since the SoundManager
 * singleton outlives each test. press builds a fresh menu, clicks the button tagged with the level
 * and returns the intent it started.
 */
package welsania.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import welsania.tingmeng.R;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	
	private MediaPlayer music;
	
	@Before
	public void setUp() {
		// Gives every data source empty media info, so creating a player from a resource works
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		// The singletons outlive each test's application.
		SoundManager.getInstance().setSoundsOn();
		SoundManager.getInstance().stopMusic();
	}
	
	/**
	 * A fresh menu each time, so the progress just stored is read.
	 */
	private Intent press(String level) {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.getWindow().getDecorView().findViewWithTag(level).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}
	
	@Test
	public void levelButtonOpensTheNextMapOfItsLevel() {
		Intent intent = press("1");
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("level", 0));
		// Nothing stored means progress 0, so map 1 opens.
		assertEquals(1, intent.getIntExtra("mapId", 0));
		assertEquals(0, intent.getIntExtra("progress", -1));
		
		SharedPreferences.getInstance().saveToBuffer("basic", "1");
		// Progress 1 and a map_1_2 resource, so map 2 opens.
		assertEquals(2, press("1").getIntExtra("mapId", 0));
		
		// map_1_2 is the last map of level 1: it is played again.
		SharedPreferences.getInstance().saveToBuffer("basic", "2");
		assertEquals(2, press("1").getIntExtra("mapId", 0));
		
		SharedPreferences.getInstance().saveToBuffer("advanced", "1");
		// Level 2 reads "advanced"; level 3 reads "mad", where nothing is stored, and opens map 1.
		assertEquals(1, press("2").getIntExtra("progress", 0));
		intent = press("3");
		assertEquals(3, intent.getIntExtra("level", 0));
		assertEquals(1, intent.getIntExtra("mapId", 0));
	}
	
	@Test
	public void soundConfigLoadsIntoThePool() {
		Robolectric.setupActivity(MenuActivity.class);
		
		assertTrue(SoundLoader.getInstance().isReady());
		// Four sounds are loaded; music id 1 is R.raw.music and sound id 4 plays R.raw.solved.
		assertEquals(4, SoundLoader.getInstance().getSoundMap().size());
		assertEquals(R.raw.music, (int) SoundLoader.getInstance().getMusicMap().get(1));
		SoundManager.getInstance().playSound(4, 1f, 1f);
		assertTrue(shadowOf(SoundLoader.getInstance().getSoundPool()).wasResourcePlayed(R.raw.solved));
	}
	
	@Test
	public void nothingPlaysWhileSoundsAreOffOrTheLoaderIsNotReady() {
		Robolectric.setupActivity(MenuActivity.class);
		MediaPlayer playing = music;
		ShadowSoundPool pool = shadowOf(SoundLoader.getInstance().getSoundPool());
		pool.clearPlayed();
		
		SoundManager.getInstance().setSoundsOff();
		// Turning sounds off ends the playing player, and the calls after it play nothing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		SoundManager.getInstance().playSound(2, 1f, 1f);
		SoundManager.getInstance().playMusic(1);
		
		SoundManager.getInstance().setSoundsOn();
		// The calls after init(null) play nothing either, so the loader counts as not ready.
		SoundLoader.getInstance().init(null);
		SoundManager.getInstance().playSound(2, 1f, 1f);
		SoundManager.getInstance().playMusic(1);
		
		assertFalse(pool.wasResourcePlayed(R.raw.select));
		// No new player was created by either playMusic call.
		assertEquals(playing, music);
	}
	
	@Test
	public void launcherMusicPausesAndStopsInTheBackground() {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
		assertTrue(music.isPlaying());
		
		// The menu pauses its music and, once stopped, ends the player.
		menu.pause();
		assertFalse(music.isPlaying());
		menu.stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}
}
