/**
 * Adds nothing to SoundPlayer beyond passing the player count to its constructor.
 */
public final class AmbientPlayer extends SoundPlayer {
    public AmbientPlayer(int playerCount) {
        super(playerCount);
    }
}
