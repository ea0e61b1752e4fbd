/*
 * Holds the app's sound setup as a lazily created singleton. Callers pass a Context to init, read
 * sound and music entries from an XML resource into id-to-resource maps with loadConfig, then load
 * the sound entries into a SoundPool with loadSounds. isReady reports when loading has finished.
 * After loading, sound ids map to pool ids, while music ids still map to raw resource ids.
 */
package welsania.game;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class SoundLoader {

	private static SoundLoader instance;
	private Context context;
	
	private final String packageName = "welsania.tingmeng";
	
	private HashMap<Integer, Integer> soundMap;
	private HashMap<Integer, Integer> musicMap;
	
	private SoundPool soundPool;
	
	private boolean configLoaded = false;
	private boolean soundsLoaded;
	
	/**
	 * Number of simultaneous SoundPool streams; it stays 1 unless a soundconfig tag sets channels.
	 */
	private int channels = 1;

	public static SoundLoader getInstance() {
		if (instance == null)
			instance = new SoundLoader();
		
		return instance;
	}
	
	private SoundLoader() {}
	
	public void init(Context context) {
		this.context = context;
	}
	
	// load config from the given XML file
	public void loadConfig(XmlResourceParser parser, Resources resources) {	

		// Both maps are replaced on every call, so entries from an earlier config are dropped.
		musicMap = new HashMap<Integer, Integer>();
		soundMap = new HashMap<Integer, Integer>();
		int soundId, resId;
		String src;
				
		try {
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {	
				if (eventType == XmlPullParser.START_TAG) {
					
					if (parser.getName().equals("soundconfig")) {
						channels = Integer.parseInt(parser.getAttributeValue(null, "channels"));
					}
					else if (parser.getName().equals("sound")) {
						try {
							soundId = Integer.parseInt(parser.getAttributeValue(null, "id"));
						} catch (Exception ex) {
							throw new Exception("<sound> attribute id can't be parsed as integer");
						}
						src = parser.getAttributeValue(null, "src");
													
						// An id of 0 or an empty src aborts the whole config through the catch
						// below.
						if (soundId == 0) {
							throw new Exception("<sound> invalid attribute id");
						}
						if (src == null || src.equals("")) {
							throw new Exception("<sound> invalid attribute src");
						}
						// The part of src before the first dot is used as the raw resource name,
						// so a src of name.ext resolves to the raw resource "name".
						resId = resources.getIdentifier(src.split("\\.")[0], "raw", packageName);
						
						soundMap.put(soundId, resId);
					}
					else if (parser.getName().equals("music")) {
						try {
							soundId = Integer.parseInt(parser.getAttributeValue(null, "id"));
						} catch (Exception ex) {
							throw new Exception("<music> attribute id can't be parsed as integer");
						}
						src = parser.getAttributeValue(null, "src");
													
						if (soundId == 0) {
							throw new Exception("<music> invalid attribute id");
						}
						if (src == null || src.equals("")) {
							throw new Exception("<music> invalid attribute src");
						}
						resId = resources.getIdentifier(src.split("\\.")[0], "raw", packageName);
						
						musicMap.put(soundId, resId);
					}
				}
			}
		} catch (Exception ex) {
			// print error message if exists
			if (ex.getMessage() != null)
				Log.w("Sampo Lock", "SoundLoader: XML-Parsing error: " + ex.getMessage());
			else
				Log.w("Sampo Lock", "SoundLoader: XML-Parsing error: ");

			// Any config error ends the process, so configLoaded becomes true only after a
			// complete read.
			System.exit(0);
		}
		configLoaded = true;
	}
	
	public void loadSounds() {
		if (context != null) {
			if (configLoaded) {
				HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
				int poolId = 0;
				
				// Replaces each resource id in soundMap with the pool id that load returns, so
				// soundMap holds usable playback ids only after this runs.
				soundPool = new SoundPool(channels, AudioManager.STREAM_MUSIC, 0);
				
				for (Integer soundKey : soundMap.keySet()) {
					poolId = soundPool.load(context, soundMap.get(soundKey), 1);
					
					temp.put(soundKey, poolId);
				}
				soundMap = temp;
				
				// wait until the last loaded sound can be played, if any was loaded
				while (poolId != 0 && soundPool.play(poolId, 0f, 0f, 1, 0, 1f) == 0) {
					try {
						Thread.sleep(45);
					} catch (InterruptedException e) { }
				}

				soundsLoaded = true;
			}
			else {
				Log.w("Sampo Lock", "SoundLoader.loadSounds(): config is not loaded");
			}
		} else {
			Log.w("Sampo Lock", "SoundLoader.loadSounds(): context is not declared");
		}
	}
	
	public boolean isReady() {
		// Without a Context it reports not ready, even if loading had finished.
		if (context == null)
			return false;
		
		return soundsLoaded;
	}
	
	public SoundPool getSoundPool() {
		return soundPool;
	}
	
	public HashMap<Integer, Integer> getSoundMap() {
		return soundMap;
	}
	
	public HashMap<Integer, Integer> getMusicMap() {
		return musicMap;
	}
	
	public Context getContext() {
		return context;
	}
}
