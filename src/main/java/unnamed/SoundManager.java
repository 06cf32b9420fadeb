/*
 * Loads every wav asset under l1 into a SoundPool, plays those sounds by file name, and streams
 * one looping music track at a time through a MediaPlayer. Loading is asynchronous: the
 * constructor records sample id to file name, and SoundLoadListener adds name to id once each load
 * succeeds, so playSound finds a sound only after that. playMusic tears down any previous player
 * before starting a new one.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays sound effects and looping background music
 */
public final class SoundManager {
	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	private SoundPool soundPool = null;
	private String[] soundFiles;
	private int sampleId = 0;
	/**
	 * Maps the sample id, as a decimal string, to its asset file name; SoundLoadListener reads it.
	 */
	HashMap fileIdToName = null;
	HashMap soundIdByName;
	private AssetManager assets = null;
	Uri menuMusicUri;
	Uri levelMusicUri;
	Uri scoresMusicUri;
	Uri rittMusicUri;

	public SoundManager() {
		super();
	}

	SoundManager(Context cntx) {
		context = cntx;
		// playClip indexes this list, so playClip(0) plays jump.wav only if an asset with that
		// name has loaded.
		soundFiles = new String[] {"jump.wav", "spring.wav", "splash.wav", "death.wav", "fly.wav"};
		if (mediaPlayer != null) {
      Log.d("hiho", "fuuuuuuckkkkk!!!!");
  	}
		soundIdByName = new HashMap();
		fileIdToName = new HashMap();
		assets = context.getAssets();
		try {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			// The listener is attached before any load call so that no completion is missed.
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
			String[] names = assets.list("l1");
			for (int i = 0; i < names.length; i++) {
				String fileName = names[i];
				if (fileName.endsWith("wav")) {
					AssetFileDescriptor fd = assets.openFd("l1/" + fileName);
					sampleId = soundPool.load(fd, 1);
					fd.close();
					// "" + sampleId produces the same text as String.valueOf in the listener, so
					// the lookup keys match.
					fileIdToName.put("" + sampleId, fileName);
				}
			}
  		menuMusicUri = Uri.parse("android.resource://net.methodyne.jnb/2130968577");
	  	levelMusicUri = Uri.parse("android.resource://net.methodyne.jnb/2130968576");
		  scoresMusicUri = Uri.parse("android.resource://net.methodyne.jnb/2130968579");
  		rittMusicUri = Uri.parse("android.resource://net.methodyne.jnb/2130968578");

		} catch (IOException ex) {
			// An IOException ends the loop, leaving later wavs unloaded; because the music URIs
			// are set after the loop, they stay null.
			ex.printStackTrace();
		}
	}

	private static int randomInt(int scale) {
		return (int) (Math.random() * scale);
	}

	public final void playMusic(Uri resourceId) {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			mediaPlayer.setDataSource(context.getApplicationContext(), resourceId);
			// prepare blocks until the player is ready, so start can follow directly; looping
			// repeats the track until the player is replaced.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();			
			mediaPlayer.setVolume(1.0f, 1.0f);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void stopMusic() {
		// A current player is required; with none, this throws NullPointerException.
		mediaPlayer.stop();
		mediaPlayer = null;

	}

	public final void playSound(String soundName) {
		String sNumber = (String) soundIdByName.get(soundName);
		if (sNumber != null) {
			// Both volumes, the priority and the rate are 1; a loop value of 1 makes SoundPool
			// repeat the sample once.
			soundPool.play(Integer.parseInt(sNumber), 1, 1, 1, 1, 1);
		}
	}

	private void playClip(int s) {
		playSound(soundFiles[s]);
	}

	private static void showAlert(Context cntx, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		Log.d("hiho", "Showing alert dialog: " + message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@SuppressWarnings("unused")
	private static void showYesNoDialog(Context cntx, String message, String yesLabel, String noLabel, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
		builder.setMessage(message);
		builder.setPositiveButton(yesLabel, yesListener);
		builder.setNegativeButton(noLabel, noListener);
		Log.d("hiho", "Showing yesNo dialog: " + message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
