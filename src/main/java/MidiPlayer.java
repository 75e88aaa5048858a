/*
 * Plays MIDI tracks one at a time from a pack file. load only records the path. play opens the
 * track's stream and builds, prefetches and starts a Player in that index's slot. stop releases
 * the player and resets the active index to -1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer extends AudioPlayer
{
	public MidiPlayer(int playerCount)
	{
		this.playerCount = playerCount;
		// -1 marks no active track; isPlaying and stop both check it.
		this.currentIndex = -1;
		this.players = new Player[this.playerCount];
	}

	public boolean load(String path)
	{
		this.resourcePath = path;
		this.useFileResource = true;
		return true;
	}

	public void play(int index, int loopCount)
	{
		// Nothing starts while muted or while a track runs, so a new track needs stop first.
		if (volume <= 0 || isPlaying())
		{
			return;
		}

		// A finished track still holds its player, so that player is closed before the new one is
		// built.
		if (this.currentIndex >= 0)
		{
			stop();
		}
		try
		{
			InputStream is = openResource(index);
			this.players[index] = Manager.createPlayer(is, "audio/midi");
			// Set as soon as the player exists, so stop closes it even when a later step throws.
			this.currentIndex = index;
			this.players[index].realize();
			this.players[index].prefetch();

			VolumeControl vController = (VolumeControl) (this.players[index]).getControl("VolumeControl");
			if (vController != null)
			{
				vController.setLevel(volume);
			}

			this.players[index].setLoopCount(loopCount);
			this.players[index].start();
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void stop()
	{
		try
		{
			if (isPlaying())
			{
				this.players[this.currentIndex].stop();

				// Spins until the player leaves the started state, so deallocate never runs on a
				// started player.
				while ((players[currentIndex]).getState() == Player.STARTED)
				{
					System.out.println("wait..");
				}

			}
			// Also runs when nothing is started, so a stopped or finished track's player is closed
			// as well.
			if ((this.currentIndex >= 0) && (this.players[this.currentIndex] != null))
			{
				this.players[this.currentIndex].deallocate();
				this.players[this.currentIndex].close();
				this.players[this.currentIndex] = null;
			}
			this.currentIndex = -1;
		}
		catch (MediaException ex)
		{
			ex.printStackTrace();
		}
	}
}
