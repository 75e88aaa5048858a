/**
 * A SoundPlayer built from the factory's type code 3, adding nothing.
 */
public final class ExtendedFilePlayer extends SoundPlayer
{
	public ExtendedFilePlayer(int playerCount)
    {
	    super(playerCount);
    }
}
