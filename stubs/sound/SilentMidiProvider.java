/*
 * Offers a single MIDI device whose info object is the only one getDevice accepts, compared by
 * identity; each getDevice call builds a new Silent synthesizer that acts as its own receiver and
 * drops every message sent to it.
 */
package sound;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a sound card on machines that have none: a MIDI synthesizer that takes every
 * message and makes no sound, so MicroEmulator's MIDI players can be created, started, looped
 * and stopped as on a phone. The run command and the tests name it as the default synthesizer
 * and receiver (javax.sound.midi.Synthesizer and javax.sound.midi.Receiver = sound.SilentMidiProvider).
 */
public class SilentMidiProvider extends MidiDeviceProvider {
    private static final MidiDevice.Info INFO = new MidiDevice.Info("Silent", "game", "Discards MIDI", "1.0") {
    };

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {INFO};
    }

    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException();
        }
        return new Silent();
    }

    static class Silent implements Synthesizer, Receiver {
        private boolean open;

        public MidiDevice.Info getDeviceInfo() { return INFO; }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public long getMicrosecondPosition() { return -1; }
        public int getMaxReceivers() { return -1; }
        public int getMaxTransmitters() { return 0; }
        public Receiver getReceiver() { return this; }
        public java.util.List<Receiver> getReceivers() { return java.util.Collections.<Receiver>singletonList(this); }
        public Transmitter getTransmitter() { throw new UnsupportedOperationException(); }
        public java.util.List<Transmitter> getTransmitters() { return java.util.Collections.emptyList(); }
        public void send(MidiMessage message, long timeStamp) { }
        public int getMaxPolyphony() { return 32; }
        public long getLatency() { return 0; }
        /**
         * All sixteen entries are null, so callers get no MidiChannel objects to play notes on.
         */
        public MidiChannel[] getChannels() { return new MidiChannel[16]; }
        public VoiceStatus[] getVoiceStatus() { return new VoiceStatus[0]; }
        public boolean isSoundbankSupported(Soundbank soundbank) { return false; }
        public boolean loadInstrument(Instrument instrument) { return false; }
        public void unloadInstrument(Instrument instrument) { }
        public boolean remapInstrument(Instrument from, Instrument to) { return false; }
        public Soundbank getDefaultSoundbank() { return null; }
        public Instrument[] getAvailableInstruments() { return new Instrument[0]; }
        public Instrument[] getLoadedInstruments() { return new Instrument[0]; }
        public boolean loadAllInstruments(Soundbank soundbank) { return false; }
        public void unloadAllInstruments(Soundbank soundbank) { }
        public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) { return false; }
        public void unloadInstruments(Soundbank soundbank, Patch[] patchList) { }
    }
}
