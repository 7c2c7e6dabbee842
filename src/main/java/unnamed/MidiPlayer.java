/*
 * Keeps one shared MIDI player for the program: playMidi releases any previous player, loads a new
 * one from a classpath resource, prefetches it and sets its looping, but sound only begins when
 * resume starts it. The shared volume, which the volume panel keeps within 0..100, is pushed to
 * the player's volume control by setVolume on each load and resume, and stop halts playback
 * without releasing the player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private static VolumeControl volumeControl;
	private static Player player = null;
	static int volume = 20;

	public static void playMidi(String path, int loopCount) {
		if (player != null) {
			stop();
			player.deallocate();
			try {
				player.realize();
			} catch (MediaException e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
		try {
			// If creation or prefetching fails, player is null and every later call does nothing.
			player = Manager.createPlayer(Thread.currentThread()
					.getClass().getResourceAsStream(path), "audio/midi");
			player.prefetch();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
			player = null;
		}
		if (player != null) {
			// a non-positive count loops forever
			if (loopCount <= 0) {
				player.setLoopCount(-1);
			} else {
				player.setLoopCount(loopCount);
			}
		}
		setVolume(volume);
	}

	public static void resume() {
		if (player != null) {
			try {
				setVolume(volume);
				player.start();
			} catch (MediaException e) {
			}
		}
	}

	public static void setVolume(int level) {
		if (player != null) {
			volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
			volumeControl.setLevel(level);
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				// Only a started player is stopped, so calling stop on a prefetched or idle player
				// does nothing.
				if (player.getState() >= Player.STARTED) {
					player.stop();
				}
			} catch (MediaException e) {
			}
		}
	}

}
