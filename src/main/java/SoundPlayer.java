/*
 * Plays one track at a time from the inherited players array and frees it when stopped. play()
 * stops any earlier track, applies the volume, prefetches, sets the loop count, starts the player
 * and records currentIndex. stop() halts the player, waits, deallocates it and sets currentIndex
 * to -1. MediaException is printed, not rethrown.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * No rewind before start, and stop deallocates the track.
 */
public class SoundPlayer extends MidiTrackPlayer {
    public SoundPlayer(int playerCount) {
        super(playerCount);
    }

    public void play(int index, int loopCount) {
        try {
            // Calls with volume 0 or below, or made while isPlaying() is true, do nothing.
            if (this.volume > 0 && !this.isPlaying()) {
                if (this.currentIndex >= 0) {
                    this.stop();
                }

                VolumeControl volCtrl = (VolumeControl)players[index].getControl("VolumeControl");
                if (volCtrl != null) {
                    volCtrl.setLevel(this.volume);
                }
                // Reacquires the resources that stop() released with deallocate before start()
                // runs.
                players[index].prefetch();
                players[index].setLoopCount(loopCount);
                players[index].start();
                this.currentIndex = index;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (this.isPlaying()) {
                players[this.currentIndex].stop();
                // Spins until stop() has taken effect.
                while (players[this.currentIndex].getState() == Player.STARTED) {
                    System.out.println("wait..");
                }
            }

            // This runs even when nothing is playing, so a track that ended by itself is still
            // released. currentIndex -1 skips it.
            if (this.currentIndex >= 0 && players[this.currentIndex] != null) {
                players[this.currentIndex].deallocate();
            }

            this.currentIndex = -1;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
