/*
 * Plays short sound effects through a shared SoundPool and one looping background MediaPlayer,
 * both held in static fields. prepareSound loads effects into slots. playSound, called on the
 * lazily created instance, queues requests that a worker thread plays one by one, sleeping 100 ms
 * after each. Background music follows musicOn and paused: setMusicOn, onPause and onResume each
 * recompute whether it should play. dispose stops the worker and clears the instance, so
 * getInstance then builds a new one.
 */
package com.privalor.basket.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SoundManager {
	/**
	 * Size of the slot table; ids passed to prepareSound and playSound must be 0 to 63.
	 */
	public final static int MAX_SOUND_COUNT = 64;

	private static boolean soundOn = true;
	private static boolean musicOn = false;
	private static boolean paused = false;
	private static SoundPool soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Maps caller ids to the sample ids returned by SoundPool.load; unset slots hold 0.
	 */
	private static int[] sounds = new int[MAX_SOUND_COUNT];

	private static MediaPlayer bgm;

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
	}

	public static boolean isMusicOn() {
		return musicOn;
	}

	public static void setMusicVolume(float vol) {
		if (bgm != null) {
			bgm.setVolume(vol, vol);
		}
	}

	public static void setMusicOn(boolean on) {
		musicOn = on;
		checkMusic();
	}

	public static void onPause() {
		paused = true;
		checkMusic();
	}

	public static void onResume() {
		paused = false;
		checkMusic();
	}

	/**
	 * Music plays only when it is on and the app is not paused; isPlaying is checked first, so
	 * start and pause are called only on a change of state.
	 */
	private static void checkMusic() {
		if (bgm != null) {
			boolean on = musicOn && !paused;

			if (on && !bgm.isPlaying()) {
				bgm.start();
			} else if (!on && bgm.isPlaying()) {
				bgm.pause();
			}
		}
	}

	/**
	 * The old player is released unless it is the same object; the new one loops and starts if
	 * music should play now. Passing null releases the old player and leaves no music.
	 */
	public static void setBgMusic(MediaPlayer music) {
		boolean needPlay = musicOn && !paused;
		if (bgm != null) {
			if (needPlay && (music == null || !music.isPlaying())) {
				bgm.pause();
			}
			if (bgm != music) {
				bgm.release();
			}
		}
		bgm = music;
		if (bgm != null) {
			bgm.setLooping(true);
			if (needPlay && !bgm.isPlaying()) {
				bgm.start();
			}
		}
	}

	public static void setBgMusic(Context context, int resid) {
		setBgMusic(MediaPlayer.create(context, resid));
	}

	public static void prepareSound(int id, Context context, int resid) {
		sounds[id] = soundpool.load(context, resid, 1);
	}

	private static SoundManager _instance;

	public static SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	/**
	 * Setting running false before the interrupt matters: an interrupt during the sleep in consume
	 * is swallowed, and the loop then exits only because running is already false.
	 */
	public static void dispose() {
		try {
			if (_instance != null) {
				_instance.running = false;
				_instance.worker.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_instance = null;
	}

	private SoundManager() {
		running = true;
		worker = new Thread(soundPlayer);
		worker.start();
	}

	private volatile boolean running = true;
	private Thread worker;

	/**
	 * Holds at most 10 pending sounds; offer in playSound drops a request when the queue is full
	 * instead of blocking.
	 */
	private final BlockingQueue<Sound> queue = new ArrayBlockingQueue<Sound>(10);

	private Runnable soundPlayer = new Runnable() {
		@Override
		public void run() {
			try {
				while (running) {
					// dispose interrupts the worker, so it ends even while take waits for an item.
					consume(queue.take());
				}
			} catch (InterruptedException ex) {
				System.out.println(ex.getMessage());
			}
		}

		// Plays at equal left and right volume, priority 1, no loop, normal rate. Any exception,
		// including an interrupt during the sleep, is swallowed so the loop goes back to checking
		// running.
		private void consume(Sound sound) {
			try {
				if (sound != null) {
					soundpool.play(sounds[sound.soundId], sound.volume, sound.volume, 1, 0, 1.0f);
				}
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}

	};

	private long lastSoundTime = 0L;

	/**
	 * Drops calls closer than 100 ms to the last accepted one: calls at 0, 50 and 120 ms let only
	 * the first and third through. The window is set before the soundOn and paused test, so a
	 * muted call still blocks the next 100 ms.
	 */
	public void playSound(int id) {
		long now = System.currentTimeMillis();
		if ((now - lastSoundTime) >= 100L) {
			lastSoundTime = now;
			if (soundOn && !paused) {
				queue.offer(new Sound(id, 1.0f));
			}
		}
	}

	/**
	 * Same as playSound(int) with the caller's volume, sharing the same 100 ms window.
	 */
	public void playSound(int id, float volume) {
		long now = System.currentTimeMillis();
		if ((now - lastSoundTime) >= 100L) {
			lastSoundTime = now;
			if (soundOn && !paused) {
				queue.offer(new Sound(id, volume));
			}
		}
	}

	public static class Sound {
		int soundId;
		float volume = 1.0f;

		public Sound(int soundId, float volume) {
			this.soundId = soundId;
			this.volume = volume;
		}
	}

}
