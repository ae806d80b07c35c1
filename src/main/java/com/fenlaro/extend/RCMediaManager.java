/*
 * Plays audio through two back ends that share one set of caller ids. loadSound gives an id its
 * own prepared MediaPlayer. loadEventSound, addSound and loadSoundFromAsset load samples into one
 * SoundPool and map ids or names to pool sample ids. Play, pause, stop, resume and volume calls
 * look the id up in the player map first and otherwise hand it to the pool, where it is read as a
 * stream or sample id. initSounds must run before any other call because it creates the pool, the
 * maps and the note table, and release with a negative id tears all of it down and rebuilds it.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.URLUtil;

import com.mirolia.moai.MoaiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RCMediaManager {

	final static String TAG = RCMediaManager.class.getSimpleName();

	public Activity mActivity;
	/**
	 * At most ten pool streams can sound at the same time.
	 */
	private final int SOUND_POOL_MAX_STREAMS = 10;

	/**
	 * Maps a caller id to a prepared MediaPlayer; an entry leaves on completion, on error or
	 * through releaseMedia.
	 */
	private HashMap<Integer, MediaPlayer> mMediaPlayers;
	/**
	 * Maps a caller id to a pool sample id and is filled only by loadEventSound.
	 */
	private HashMap<Integer, Integer> mIdToSoundPoolIdMap;
	private float mVolume;
	private AudioManager mAudioManager;

	public SoundPool mSoundPool;
	/**
	 * Maps note numbers 21 to 108 to the note whose sample stands in for them; playSound reads it
	 * when a note has no sample of its own.
	 */
	public HashMap<Integer, Integer> sourceMap;
	/**
	 * Maps a name to a pool sample id; playSound's keys are the instrument and note joined by an
	 * underscore, as 3_60.
	 */
	public HashMap<String, Integer> mSoundPoolMap;

	public void initSounds(Activity theContext) {
		mActivity = theContext;
		mAudioManager = (AudioManager) theContext.getSystemService(Activity.AUDIO_SERVICE);
		mSoundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<String, Integer>();
		mIdToSoundPoolIdMap = new HashMap<Integer, Integer>();
		mMediaPlayers = new HashMap<Integer, MediaPlayer>();
		
		// each note maps to the nearest lower multiple of 5 (starting at 21) as its source sample
		sourceMap = new HashMap<Integer, Integer>();
		// Trace: notes 21 to 24 map to 21, notes 25 to 29 map to 25, and notes 105 to 108 map to
		// 105, so a note is at most four semitones above its source.
		int source = 21;
		for (int noteNumber = 21; noteNumber <= 108; noteNumber++) {
			if (noteNumber % 5 == 0) {
				source = noteNumber;
			}
			sourceMap.put(noteNumber, source);
		}
	}

	/**
	 * Makes the hardware volume keys act on the music stream, which every sound here uses, but
	 * only while the activity still has the default; the change runs on the UI thread because it
	 * touches the activity.
	 */
	private void onUsingAudio() {
		final Activity activiy = mActivity;
		if (activiy != null) {
			if (activiy.getVolumeControlStream() == AudioManager.USE_DEFAULT_STREAM_TYPE) {
				activiy.runOnUiThread(new Runnable() {
					public void run() {
						activiy.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					}
				});
			}
		}
	}

	public float getVolume() {
		return mVolume;
	}

	/**
	 * Only http network URLs and paths starting with a slash create a player. A slash path under
	 * the bundle assets lua folder is read from assets, any other slash path is read as a local
	 * file and skipped if missing, and a relative path loads nothing. A null path throws inside
	 * the try and is only logged.
	 */
	public void loadSound(final int soundID, String soundPath) {
		MediaPlayer mp = null;
		try {
			onUsingAudio();
			// from url
			if (soundPath.startsWith("http") && URLUtil.isNetworkUrl(soundPath)) {
				Uri myUri = Uri.parse(soundPath);
				mp = new MediaPlayer();
				mp.setDataSource(mActivity, myUri);
			} else if (soundPath.startsWith("/")) {
				// from asset path
				AssetFileDescriptor asset_fd = null;
				if (RCFileServices.isAssetsFile(soundPath)) {
                    soundPath = RCFileServices.normalnizeAssetsPath(soundPath);
					asset_fd = mActivity.getAssets().openFd(soundPath);
					mp = new MediaPlayer();
					mp.setDataSource(asset_fd.getFileDescriptor(),
							asset_fd.getStartOffset(), asset_fd.getLength());
					// The player holds its own handle to the data once setDataSource returns, so
					// the asset descriptor can be closed right away.
					asset_fd.close();
				} else {
					// from local file path
					File file = new File(soundPath);
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						mp = new MediaPlayer();
						mp.setDataSource(fis.getFD());
						fis.close();
					}
				}
			}
			if (mp != null) {
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepare() is synchronous, so the player is ready before it is stored. A failure
				// here is caught below, the player is released and nothing is stored.
				mp.prepare();
				// Returning true marks the error as handled, so the completion listener is not
				// also called; either path releases the player, drops the id and tells the native
				// side that the sound ended.
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.release();
						if (mMediaPlayers != null) {
							mMediaPlayers.remove(soundID);
						}
						RCNativeFactory.RCNotifyMediaSoundEndListener(soundID);
						return true;
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						if (mMediaPlayers != null) {
							mMediaPlayers.remove(soundID);
						}
						RCNativeFactory.RCNotifyMediaSoundEndListener(soundID);
					}
				});
				mMediaPlayers.put(soundID, mp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mp != null) {
				mp.release();
			}
		}
	}

	/**
	 * An assets path is loaded through a descriptor, and any other path goes to the pool as a file
	 * path. The pool loads in the background, so a play right after this call may get stream 0.
	 */
	public void loadEventSound(final int soundID, String soundPath) {
		if ((soundPath == null) || (soundPath.length() == 0)) {
			return;
		}
		onUsingAudio();
		if (RCFileServices.isAssetsFile(soundPath)) {
			soundPath = RCFileServices.normalnizeAssetsPath(soundPath);
			AssetFileDescriptor afd = RCFileServices.openAssetFileDescriptorFor(mActivity, soundPath);
			if (afd != null) {
				int id = mSoundPool.load(afd, 1);
				mIdToSoundPoolIdMap.put(soundID, id);
				try {
					afd.close();
				} catch (IOException e) {
				}
			}
		} else {
			int id = mSoundPool.load(soundPath, 1);
			mIdToSoundPoolIdMap.put(soundID, id);
		}
	}

	/**
	 * Here soundID is an Android resource id, and the loaded sample is found later by name.
	 */
	public void addSound(String name, int soundID) {
		mSoundPoolMap
				.put(name, mSoundPool.load(mActivity, soundID, 1));
	}

	public void pauseAll() {
		Iterator<Integer> it = mMediaPlayers.keySet().iterator();
		while (it.hasNext()) {
			pauseMedia(it.next());
		}
		// pool sounds are paused by their streams, which the caller ids are not
		mSoundPool.autoPause();
	}

	/**
	 * Without a player, the id is taken as a pool stream id, such as the value playMedia returned.
	 */
	public void pauseMedia(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
			}
		} else {
			mSoundPool.pause(soundId);
		}
	}

	/**
	 * Unlike pauseMedia, this touches only players, and an id without one is ignored; stopSound
	 * and resumeSound work the same way.
	 */
	public void pauseSound(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.pause();
			} catch (IllegalStateException e) {
			}
		}
	}

	public int playMedia(int soundId, boolean loop) {
		return playMedia(soundId, loop, 1.0f);
	}

	/**
	 * Returns soundId itself for a player; otherwise it returns the pool stream id, which is 0
	 * when play fails. Pool volume follows the music stream, so at 7 of 15 both channels get about
	 * 0.47. A loop value of -1 repeats until stopped and 0 plays once. An id never passed to
	 * loadEventSound is tried as a raw pool sample id at full volume.
	 */
	public int playMedia(int soundId, boolean loop, float speed) {
		int streamId = soundId;
		onUsingAudio();
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.setLooping(loop);
				mediaPlayer.start();
			} catch (IllegalStateException e) {
			}
		} else {
			Integer id = mIdToSoundPoolIdMap.get(soundId);
			if (id != null) {
				float currentMusicVolume = (float) mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC)
						/ mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				streamId = mSoundPool.play(id, currentMusicVolume,
						currentMusicVolume, 1, (loop ? -1 : 0), speed);
				if (streamId == 0) {
					MoaiLog.i("RCMediaManager : playMedia fail " + id);
				}
			} else {
				MoaiLog.i("Khong co sound ID" + soundId);
				streamId = mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, speed);
			}
		}
		return streamId;
	}
	
	public void loadSoundFromAsset(String path_in_asset) {
		try {
			String[] list;

			AssetManager assetManager = mActivity.getAssets();
			list = assetManager.list(path_in_asset);
			AssetFileDescriptor descriptor;
			for (int i = 0; i < list.length; i++) {
				String path = path_in_asset + "/" + list[i];
				descriptor = assetManager.openFd(path);
				String fileName = list[i];
				// The key is the file name without its extension, as 3_60 from 3_60.ogg, which
				// matches playSound's keys; a name with no dot throws and ends the loop, so the
				// later files stay unloaded.
				String id = fileName.substring(0, fileName.lastIndexOf("."));
				int soundid = mSoundPool.load(descriptor, 1);
				descriptor.close();
				mSoundPoolMap.put(id, soundid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A sample of its own plays at rate 1 and priority 0; the speed argument is given as both
	 * channel volumes.
	 */
	public synchronized int playSound(int instrument, int noteNumber, float speed) {
		int streamID = 0;
		Integer id = mSoundPoolMap.get(instrument + "_" + noteNumber);
		try {
			if (id == null) {
				// no sample for this note: pitch-shift the source sample by semitones
				int mapped = sourceMap.get(noteNumber).intValue();
				int distance = noteNumber - mapped;
				float value = (float) Math.pow(2.0, distance / 12.0);
				streamID = mSoundPool.play(mSoundPoolMap.get(instrument + "_" + mapped),
						speed, speed, 1, 0, value);
			} else {
				streamID = mSoundPool.play(id, speed, speed, 0, 0, 1f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return streamID;
	}

	/**
	 * Stops a pool stream of the kind playSound returns.
	 */
	public synchronized void stopSound(int streamId, float value) {
		try {
			mSoundPool.stop(streamId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Afterwards mSoundPool is null, so release does nothing until initSounds runs again.
	 */
	public void cleanup() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
		}
	}

	/**
	 * The volume is clamped to 0..1, so 1.4 becomes 1; without a player, the id is taken as a pool
	 * stream id. mVolume keeps the last clamped value whatever the target, and getVolume returns
	 * it.
	 */
	public void setVolume(int soundId, float volume) {
		if (volume < 0) {
			volume = 0;
		} else if (volume > 1) {
			volume = 1;
		}

		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		} else {
			mSoundPool.setVolume(soundId, volume, volume);
		}
		mVolume = volume;
	}

	public synchronized void stopMedia(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
		} else {
			mSoundPool.stop(soundId);
		}
	}

	public synchronized void stopSound(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * autoResume restarts only the pool streams that autoPause paused.
	 */
	public void resumeAll() {
		Iterator<Integer> it = mMediaPlayers.keySet().iterator();
		while (it.hasNext()) {
			resumeMedia(it.next());
		}
		mSoundPool.autoResume();
	}

	public synchronized void resumeMedia(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
			}
		} else {
			mSoundPool.resume(soundId);
		}
	}

	public synchronized void resumeSound(int soundId) {
		MediaPlayer mediaPlayer = mMediaPlayers.get(soundId);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * A player is removed and released; otherwise the pool sample that loadEventSound loaded for
	 * this id is unloaded. Names from addSound or loadSoundFromAsset are not touched.
	 */
	public void releaseMedia(int soundId) {
		MediaPlayer mp = mMediaPlayers.remove(soundId);
		if (mp != null) {
			mp.release();
		} else {
			Integer id = mIdToSoundPoolIdMap.remove(soundId);
			if (id != null) {
				mSoundPool.unload(id);
			}
		}
	}

	/**
	 * A non-negative id frees one sound, and a negative id frees all sounds and rebuilds; nothing
	 * happens once cleanup has run.
	 */
	public void release(int soundId) {
		if (mSoundPool != null) {
			if (soundId >= 0) {
				releaseMedia(soundId);
			} else {
				// The keys are copied first because releaseMedia removes entries from the map
				// being walked, which would break a live iterator.
				Iterator<Integer> it = new ArrayList<Integer>(mMediaPlayers.keySet()).iterator();
				while (it.hasNext()) {
					releaseMedia(it.next());
				}
				mMediaPlayers.clear();

				mIdToSoundPoolIdMap.clear();

				mSoundPoolMap.clear();

				// The old pool is released before initSounds builds a new pool, fresh maps and the
				// note table.
				mSoundPool.release();

				// for rebuild
				initSounds(mActivity);
			}
		}
	}

	/**
	 * Returns 0 until initSounds has set an activity; getStreamMaxVolume works the same way.
	 */
	public int getStreamVolume(int streamType) {
		if (mActivity != null) {
			return mAudioManager.getStreamVolume(streamType);
		} else {
			return 0;
		}
	}

	public int getStreamMaxVolume(int streamType) {
		if (mActivity != null) {
			return mAudioManager.getStreamMaxVolume(streamType);
		} else {
			return 0;
		}
	}
}
