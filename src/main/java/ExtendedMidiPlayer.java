/**
 * A MidiPlayer built from the factory's type code 5, adding nothing.
 */
public final class ExtendedMidiPlayer extends MidiPlayer
{
	public ExtendedMidiPlayer(int playerCount)
    {
	    super(playerCount);
    }
}
