package welsania.game;

import android.media.MediaPlayer;

/**
 * Single shared player of what SoundLoader loaded: sounds through its pool, music through a
 * MediaPlayer. Nothing plays while the loader is not ready or the sounds are off.
 */
public class SoundManager {

	private static SoundManager instance;
	
	private boolean soundsOn = true;
	
	private MediaPlayer music;
	private int musicId;
	
	public static SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		
		return instance;
	}
	
	private SoundManager() {}
	
	public void playSound(int id, float volume, float rate) {
		SoundLoader loader = SoundLoader.getInstance();
		
		if (soundsOn && loader.isReady())
			loader.getSoundPool().play(loader.getSoundMap().get(id), volume, volume, 1, 0, rate);
	}
	
	// Music that already plays is left as it is.
	public void playMusic(int id) {
		SoundLoader loader = SoundLoader.getInstance();
		
		if (!soundsOn || !loader.isReady() || (music != null && musicId == id && music.isPlaying()))
			return;
		
		stopMusic();
		// create returns null when the file can't be played.
		music = MediaPlayer.create(loader.getContext(), loader.getMusicMap().get(id));
		if (music != null) {
			musicId = id;
			music.setLooping(true);
			music.start();
		}
	}
	
	public void pauseMusic() {
		if (music != null && music.isPlaying())
			music.pause();
	}
	
	public void resumeMusic() {
		if (music != null && !music.isPlaying())
			music.start();
	}
	
	public void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}
	
	public boolean isSoundsOn() {
		return soundsOn;
	}
	
	public void setSoundsOn() {
		soundsOn = true;
	}
	
	public void setSoundsOff() {
		soundsOn = false;
		stopMusic();
	}
}
