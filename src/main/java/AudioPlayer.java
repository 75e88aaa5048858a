/*
 * Base for audio back ends that share one players array indexed by track, the index of the active
 * track and a volume level. The factory picks a subclass by type code and calls its load with the
 * path. Subclasses implement play and stop, and use openResource to read each track either from
 * one pack file or from separate files under /res/.
 */
import java.io.InputStream;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class AudioPlayer
{
	public int volume = 80;

	public int currentIndex;

	public String resourcePath;

	public String[] resourceNames;

	public Player[] players;

	public boolean useFileResource;

	public int playerCount;

	/**
	 * Type codes 0 to 7 select the eight subclasses; any other code leaves player unset.
	 */
	public final static AudioPlayer create(int type, String path, int playerCount)
    {
		AudioPlayer player = null;
		switch (type)
		{
			case 0:
				player = new MidiTrackPlayer(playerCount);
				break;

			case 1:
				player = new MidiPlayer(playerCount);
				break;

			case 2:
				player = new SoundPlayer(playerCount);
				break;

			case 3:
				player = new ExtendedFilePlayer(playerCount);
				break;

			case 4:
				player = new AmbientPlayer(playerCount);
				break;

			case 5:
				player = new ExtendedMidiPlayer(playerCount);
				break;

			case 6:
				player = new MusicPlayer(playerCount);
				break;

			case 7:
				player = new EffectPlayer(playerCount);
				break;
		}

		player.load(path);
		return player;
    }

	/**
	 * Reads len bytes stored least significant first. The last byte is taken signed, so bytes 0x10
	 * 0x00 0x00 0x00 give 16, and with len below 4 a top byte of 0x80 or above gives a negative
	 * result.
	 */
	public final int readLittleEndian(byte[] buf, int offset, int len)
	{
		int result = 0;
		for (int i = len - 1; i >= 0; i--)
		{
			result = result << 8;
			if (i == (len - 1))
			{
				result = result | buf[i + offset];
			}
			else
			{
				result = result | (buf[i + offset] & 0xff);
			}
		}
		return result;
	}

	public final InputStream openResource(int index)
	{
		InputStream stream = null;
		try
		{
			// Pack layout: a 4-byte count, that many 4-byte offsets, then the data. Every entry is
			// read even after a match, so the skip starts right after the table, and an index past
			// the count leaves offset 0.
			if (useFileResource)
			{
				int count = 0;
				int offset = 0;
				byte[] b = new byte[4];
				stream = getClass().getResourceAsStream(resourcePath);
				stream.read(b);
				count = readLittleEndian(b, 0, 4);
				for (int i = 0; i < count; i++)
				{
					stream.read(b);
					if (i == index)
					{
						offset = readLittleEndian(b, 0, 4);
					}
				}
				stream.skip(offset);
			}
			else
			{
				StringBuffer temp = new StringBuffer();
				temp.append("/res/");
				temp.append(resourceNames[index]);
				stream = getClass().getResourceAsStream(temp.toString());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return stream;
	}

	public abstract boolean load(String path);

	public abstract void play(int index, int loopCount);

	public abstract void stop();

	/**
	 * The level is always stored but reaches a player only while one is started; otherwise the
	 * next play applies it.
	 */
	public final void setVolume(int volume)
	{
		this.volume = volume;
		if (isPlaying())
		{
			VolumeControl vController = (VolumeControl) (this.players[this.currentIndex]).getControl("VolumeControl");
			if (vController != null)
			{
				vController.setLevel(this.volume);
			}
		}
	}

	public final boolean isPlaying()
	{
		return ((this.currentIndex >= 0) && (this.players[this.currentIndex] != null) && (players[currentIndex]).getState() == Player.STARTED);
	}
}
