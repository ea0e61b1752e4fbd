/*
 * Runs one puzzle screen. onCreate builds a GameMap and a GameView over it and loads the layout
 * chosen by the level and mapId intent extras. Touches on the view reach the map as select, drag
 * and release steps. The options menu resets the map, grants a hint at most once per twelve
 * minutes, toggles sound or exits, and keeps its settings in the SharedPreferences singleton.
 * Lifecycle callbacks drive SoundManager music, and on destroy the map is saved for that level and
 * mapId.
 */
package welsania.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import welsania.tingmeng.R;

public class GameActivity extends Activity implements OnTouchListener {
	
	private GameMap map;
	private GameView view;
	
	/**
	 * Set to true just before this activity finishes itself, so onPause and onStop leave the music
	 * playing; onCreate, onStart and onResume clear it again.
	 */
	private boolean toIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		map = new GameMap(this);
		view = new GameView(this, map);		
		view.setOnTouchListener(this);
		
		map.loadMap(getIntent().getIntExtra("level", 0), getIntent().getIntExtra("mapId", 0));
		
		setContentView(view);
		toIntent = false;
	}
	
	// Detect user input
	@Override
	public boolean onTouch(View v, MotionEvent event) {		

		// Turns the touch point into grid cell indexes using the view's padding and square size.
		// Example: with paddingX 100 and squareWidth 80, x = 350 gives (350 - 100) / 80 = 3.125,
		// which truncates to column 3.
		int squareX = (int) ((event.getX() - view.getPaddingX()) / view.getSquareWidth());
		int squareY = (int) ((event.getY() - view.getPaddingY()) / view.getSquareHeight());
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// user presses on the screen
			if (map.isMapSolved()) {
				saveProgress();
				
				toIntent = true;
				finish();
			}
			else {
				// Exceptions from the map or sound calls in these branches are ignored, and the
				// event is still consumed.
				try {					
					map.selectObjectAt(squareX, squareY);
					SoundManager.getInstance().playSound(2, 1f, 0.7f);

					view.invalidate();	
				}
				catch (Exception ex) {}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// user drags the finger across the screen
			try {
				// A drag moves a piece only when one is already selected; otherwise the finger
				// position picks one, so sliding onto a piece selects it.
				if (map.isObjectSelected()) {
					map.moveSelectedObjectTo(squareX, squareY);
					view.invalidate();
				}
				else {
					map.selectObjectAt(squareX, squareY);			
					SoundManager.getInstance().playSound(2, 1f, 0.7f);
					
					view.invalidate();	
				}
			}
			catch (Exception ex) {}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// user lifts finger off the screen
			try {				
				// Releasing always drops the selection, and the second sound plays only when that
				// release leaves the map solved.
				map.unSelectObject();
				SoundManager.getInstance().playSound(3, 1f, 0.7f);
				
				if (map.isMapSolved())
					SoundManager.getInstance().playSound(4, 1f, 1.2f);

				view.invalidate();
			}
			catch (Exception ex) {}
		}		
		// Returning true consumes the event, which Android requires after ACTION_DOWN for the
		// later MOVE and UP events to reach this listener.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.gamemenu, menu);
		
		// Each time the menu is built, the sound item's title and icon follow the stored "sounds"
		// setting.
		if (SharedPreferences.getInstance().loadFromBuffer("sounds").equals("off")) {
			menu.findItem(R.id.menu_item_sounds).setTitle("Set sounds on");
			menu.findItem(R.id.menu_item_sounds).setIcon(R.drawable.ic_action_sounds_off);
		} else {
			menu.findItem(R.id.menu_item_sounds).setTitle("Set sounds off");
			menu.findItem(R.id.menu_item_sounds).setIcon(R.drawable.ic_action_sounds_on);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		switch(item.getItemId()) {
			case R.id.menu_item_reset:
				SoundManager.getInstance().playSound(1, 1f, 0.5f);
				map.reset(getIntent().getIntExtra("level", 0), getIntent().getIntExtra("mapId", 0));
				map.setShowHint(false);
				view.invalidate();
				
				break;
				
			case R.id.menu_item_hint:
				SoundManager.getInstance().playSound(1, 1f, 0.5f);
				
				String data = SharedPreferences.getInstance().loadFromBuffer("ht");
				long lastTime = 0;
				try {
					lastTime = Long.parseLong(data);
				} catch (Exception ex) {}
				
				// Milliseconds left in the twelve-minute cooldown that starts at the time stored
				// under "ht". A missing or unparseable value leaves lastTime at 0, so the result
				// is negative and a hint is allowed.
				long timeRemaining = lastTime - System.currentTimeMillis() + 12 * 60 * 1000;
				
				if (timeRemaining < 0) {			
					if (map.updateHint(getIntent().getIntExtra("level", 0), getIntent().getIntExtra("mapId", 0))) {						
						// The cooldown restarts only when the map actually supplies a hint.
						SharedPreferences.getInstance().saveToBuffer("ht", String.valueOf(System.currentTimeMillis()));
						map.setShowHint(true);
					}
					else {
						Toast.makeText(this, "No hints available", Toast.LENGTH_SHORT).show();
					}
				}
				else {					
					// Integer division truncates the remaining time, so 330000 ms left shows as 5
					// minutes.
					timeRemaining = timeRemaining / (60 * 1000);
					Toast.makeText(this, timeRemaining + " minutes to next hint", Toast.LENGTH_SHORT).show();
				}
				
				view.invalidate();

				break;
				
			case R.id.menu_item_sounds:
				
				// Flips SoundManager and stores the choice, so onCreateOptionsMenu shows the
				// matching state next time.
				if (SoundManager.getInstance().isSoundsOn()) {
					SoundManager.getInstance().setSoundsOff();
					
					SharedPreferences.getInstance().saveToBuffer("sounds", "off");
					
					item.setTitle("Turn on");
					item.setIcon(R.drawable.ic_action_sounds_off);
				} else {
					SoundManager.getInstance().playSound(1, 1f, 0.5f);
					
					SoundManager.getInstance().setSoundsOn();
					SoundManager.getInstance().playMusic(1);
					
					SharedPreferences.getInstance().saveToBuffer("sounds", "on");
					
					item.setTitle("Turn off");
					item.setIcon(R.drawable.ic_action_sounds_on);
				}
				
				break;
				
			case R.id.menu_item_exit:
				SoundManager.getInstance().playSound(1, 1f, 0.5f);
				
				toIntent = true;
				finish();
				break;
				
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		
		return returnValue;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back event acts; repeats from a held key skip the save and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			saveProgress();
			
			toIntent = true;
			finish();
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores the solved mapId as the reached map for the intent's level, under a key chosen by
	 * level 1, 2 or 3; any other level stores nothing. It writes only when the "progress" extra is
	 * at most mapId. Example: progress 4 with mapId 4 stores "4", while progress 5 with mapId 4
	 * leaves the value alone.
	 */
	private void saveProgress() {
		if (map.isMapSolved()) {			
			// saving maxProgress
			if (getIntent().getIntExtra("progress", 0) <= getIntent().getIntExtra("mapId", 0)) {
				switch (getIntent().getIntExtra("level", 0)) {
				case 1:
					SharedPreferences.getInstance().saveToBuffer("basic", Integer.toString(getIntent().getIntExtra("mapId", 0)));
					
					break;
					
				case 2:
					SharedPreferences.getInstance().saveToBuffer("advanced", Integer.toString(getIntent().getIntExtra("mapId", 0)));
					
					break;
					
				case 3:
					SharedPreferences.getInstance().saveToBuffer("mad", Integer.toString(getIntent().getIntExtra("mapId", 0)));
					
					break;	
				}
			}
		}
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A solved map is reset to this level and mapId before it is saved.
		if (map.isMapSolved())
			map.reset(getIntent().getIntExtra("level", 0), getIntent().getIntExtra("mapId", 0));
		
		map.save(getIntent().getIntExtra("level", 0), getIntent().getIntExtra("mapId", 0));
	}
}
