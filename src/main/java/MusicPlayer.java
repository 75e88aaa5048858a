/**
 * Adds nothing to SoundPlayer beyond passing the player count to its constructor.
 */
public final class MusicPlayer extends SoundPlayer {
    public MusicPlayer(int playerCount) {
        super(playerCount);
    }
}
