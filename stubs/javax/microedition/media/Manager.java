// Stands in for the phone's MIDP runtime: javax.microedition.media.Manager, playing MIDI tunes
// through javax.sound.midi's sequencer and synthesizer; without a sound device, MediaException.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

public final class Manager {
    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        try {
            // The type is ignored and the stream is always read as MIDI; any failure, including
            // data that isn't MIDI, becomes MediaException.
            return new MidiPlayer(stream);
        } catch (Exception e) {
            throw new MediaException(e.toString());
        }
    }

    private static final class MidiPlayer implements Player, VolumeControl {
        private final Synthesizer synthesizer = MidiSystem.getSynthesizer();
        private final Sequencer sequencer = MidiSystem.getSequencer(false);

        MidiPlayer(InputStream stream) throws Exception {
            synthesizer.open();
            sequencer.open();
            sequencer.setSequence(MidiSystem.getSequence(stream));
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
        }

        public void realize() {
        }

        public void setLoopCount(int count) {
            sequencer.setLoopCount(count < 0 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
        }

        public Object getControl(String controlType) {
            return "VolumeControl".equals(controlType) ? this : null;
        }

        public void start() {
            if (sequencer.getTickPosition() >= sequencer.getTickLength()) {
                sequencer.setTickPosition(0);
            }
            sequencer.start();
        }

        public void stop() {
            sequencer.stop();
        }

        public void deallocate() {
        }

        public void close() {
            sequencer.close();
            synthesizer.close();
        }

        public int setLevel(int level) {
            MidiChannel[] channels = synthesizer.getChannels();
            for (int i = 0; i < channels.length; i++) {
                // The level is not clamped to 0 to 100 as in MIDP, and it is returned as given.
                channels[i].controlChange(7, level * 127 / 100);
            }
            return level;
        }
    }
}
