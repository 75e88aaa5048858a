/*
 * Plays one track at a time from the inherited players array, as SoundPlayer does, but rewinds
 * each player to time 0 before starting it and never deallocates on stop. MediaException is
 * printed, not rethrown.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class EffectPlayer extends MidiTrackPlayer {
    public EffectPlayer(int playerCount) {
        super(playerCount);
    }

    public void play(int index, int loopCount) {
        try {
            // Calls with volume 0 or below, or made while isPlaying() is true, are dropped, not
            // queued.
            if (this.volume > 0 && !this.isPlaying()) {
                if (this.currentIndex >= 0) {
                    this.stop();
                }

                VolumeControl volCtrl = (VolumeControl)players[index].getControl("VolumeControl");
                if (volCtrl != null) {
                    volCtrl.setLevel(this.volume);
                }

                players[index].prefetch();

                // Players that cannot seek throw here. Any exception is ignored so the effect
                // still starts.
                try {
                    players[index].setMediaTime(0L);
                } catch (Exception ignored) {}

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

                // Busy-waits until the player leaves STARTED.
                while(players[this.currentIndex].getState() == Player.STARTED) {
                    System.out.println("wait..");
                }
            }

            this.currentIndex = -1;
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }
}
