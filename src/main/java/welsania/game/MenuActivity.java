package welsania.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import welsania.tingmeng.R;

/**
 * The app's start: sets up the settings and sounds, and opens the next map of a level. toIntent is
 * true while it opens the game, so onPause and onStop leave the music running.
 */
public class MenuActivity extends Activity {
	
	// The progress keys of levels 1 to 3, as GameActivity.saveProgress writes them.
	private static final String[] PROGRESS_KEYS = { "basic", "advanced", "mad" };
	
	private boolean toIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences.getInstance().init(this);
		
		SoundLoader.getInstance().init(this);
		SoundLoader.getInstance().loadConfig(getResources().getXml(R.xml.soundconfig), getResources());
		SoundLoader.getInstance().loadSounds();
		
		if (SharedPreferences.getInstance().loadFromBuffer("sounds").equals("off"))
			SoundManager.getInstance().setSoundsOff();
		
		setContentView(R.layout.menu);
	}
	
	// A level button, its tag the level. Progress is the last solved map; the next map is opened,
	// or the last map again when the level has no more.
	public void startLevel(View button) {
		int level = Integer.parseInt((String) button.getTag());
		String stored = SharedPreferences.getInstance().loadFromBuffer(PROGRESS_KEYS[level - 1]);
		int progress = stored.equals("") ? 0 : Integer.parseInt(stored);
		boolean hasNext = getResources().getIdentifier("map_" + level + "_" + (progress + 1), "xml", getPackageName()) != 0;
		
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("level", level);
		intent.putExtra("mapId", hasNext ? progress + 1 : progress);
		intent.putExtra("progress", progress);
		
		toIntent = true;
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		toIntent = false;
		SoundManager.getInstance().playMusic(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		toIntent = false;
		SoundManager.getInstance().resumeMusic();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		if (!toIntent) SoundManager.getInstance().pauseMusic();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (!toIntent) SoundManager.getInstance().stopMusic();
	}
}
