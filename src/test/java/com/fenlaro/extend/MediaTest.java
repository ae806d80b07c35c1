/*
 * Tests the sound pool and media player paths behind RCNativeFactory's sound calls. Samples named
 * channel_note load from asset folders, single clips load by id into MediaPlayers, and event
 * sounds play from the pool. The shadows record each playback's rate and volume, so pitch shifting
 * and the volume limit can be checked.
 */
package com.fenlaro.extend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mirolia.moai.StartedGame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

public class MediaTest extends StartedGame {

	/**
	 * Every MediaPlayer made during a test in order of creation, so players.get(0) is the first
	 * clip loaded.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void knowEveryClipAsOneSecondLongAndFailCallsInTheWrongState() {
		// Every source is one second long, which lets idleFor(1100) play a clip to its end;
		// EMULATE turns on the shadow's checks of player state.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
	}

	@Test
	public void samplesLoadFromTheAssetsAndMissingNotesArePitchShifted() {
		RCNativeFactory.loadSoundFromDir("piano");
		idle();
		RCMediaManager media = RCNativeFactory.getMediaManager();
		assertTrue(media.mSoundPoolMap.containsKey("1_60"));
		assertTrue(media.mSoundPoolMap.containsKey("1_65"));

		// Cleared so that only the two added samples, at resource ids 600 and 620, can serve the
		// next notes.
		media.mSoundPoolMap.clear();
		RCNativeFactory.addSound("2_60", 600);
		RCNativeFactory.addSound("2_62", 620);
		idle();
		ShadowSoundPool pool = shadowOf(media.mSoundPool);
		assertNotEquals(0, RCNativeFactory.playSound(2, 62, 0.5f));
		assertEquals(1f, pool.getResourcePlaybacks(620).get(0).rate, 0.0001f);
		// Note 64 has no sample, and the 60 sample is expected shifted up 4 semitones: rate
		// 2^(4/12), about 1.26, at the given volume 0.5; the existing note 62 played at rate 1.
		RCNativeFactory.playSound(2, 64, 0.5f);
		ShadowSoundPool.Playback shifted = pool.getResourcePlaybacks(600).get(0);
		assertEquals(Math.pow(2, 4 / 12.0), shifted.rate, 0.0001);
		assertEquals(0.5f, shifted.leftVolume, 0.0001f);

		RCNativeFactory.cleanupSound();
		assertNull(media.mSoundPool);
		assertTrue(media.mSoundPoolMap.isEmpty());
	}

	@Test
	public void mediaPlaysPausesResumesAndTellsTheEngineWhenItEnds() throws Exception {
		RCNativeFactory.loadSoundMedia(1, "/bundle/assets/lua/piano/1_60.ogg");
		File file = File.createTempFile("clip", ".ogg");
		RCNativeFactory.loadSoundMedia(2, file.getAbsolutePath());
		// The bundle path loads an asset and the temporary file a plain file, so the first player
		// belongs to the asset.
		MediaPlayer asset = players.get(0);

		RCNativeFactory.playMedia(1, false);
		assertTrue(asset.isPlaying());
		RCNativeFactory.pauseMedia(1);
		assertFalse(asset.isPlaying());
		RCNativeFactory.playMedia(2, true);
		assertTrue(players.get(1).isLooping());
		// With no id, pauseMedia pauses every playing clip, and resumeMedia restarts both of them.
		RCNativeFactory.pauseMedia();
		assertFalse(players.get(1).isPlaying());
		RCNativeFactory.resumeMedia();
		assertTrue(asset.isPlaying());
		assertTrue(players.get(1).isPlaying());
		// A volume above 1 is held at 1.
		RCNativeFactory.setMediaVolume(1, 1.5f);
		assertEquals(1f, RCNativeFactory.getMediaManager().getVolume(), 0f);
		RCNativeFactory.stopMedia(2);
		assertFalse(players.get(1).isPlaying());
		RCNativeFactory.loadSoundMedia(3, "http://example.com/clip.ogg");
		assertEquals(3, players.size());

		// After 1.1 seconds only clip 1, which played without looping, is reported as ended; clip
		// 2 was stopped and clip 3 never played.
		idleFor(1100);
		assertEquals(Arrays.asList("RCNotifyMediaSoundEndListener(1)"), engine());
		RCNativeFactory.releaseMedia(3);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
	}

	@Test
	public void eventSoundsPlayFromTheSoundPool() {
		RCNativeFactory.loadEventSound(5, "/sdcard/click.ogg");
		// An event sound plays from the pool by its path, with the third argument as the playback
		// rate.
		RCNativeFactory.playMedia(5, false, 1.5f);
		ShadowSoundPool pool = shadowOf(RCNativeFactory.getMediaManager().mSoundPool);
		assertEquals(1.5f, pool.getPathPlaybacks("/sdcard/click.ogg").get(0).rate, 0f);

		AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals(5, RCNativeFactory.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				RCNativeFactory.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
}
