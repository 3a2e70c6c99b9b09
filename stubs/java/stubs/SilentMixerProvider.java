/*
 * Hands out one shared mixer for its own info only; each getLine call returns a new silent output
 * line whose write sleeps for the frames' play time.
 */
package stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound device, for machines that have none (a display-less build machine, Xvfb).
 * Java Sound finds this mixer through its service file; it offers one output line that plays
 * nothing but takes audio at the pace a real device would. With it, the emulator's MIDI player can
 * open its synthesizer, play a track to its end and report "endOfMedia" to the game, as a phone
 * does.
 */
public final class SilentMixerProvider extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "Output that discards audio", "1") {
    };
    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (INFO.equals(info)) {
            return MIXER;
        }
        throw new IllegalArgumentException("unknown mixer " + info);
    }

    /** Members shared by the mixer and its line: open and close, no controls, no listeners. */
    private abstract static class SilentLine implements Line {
        boolean open;

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events reach them, unlike Java
         * Sound lines, which notify listeners of these.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    private static final class SilentMixer extends SilentLine implements Mixer {
        private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, null);

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported line " + info);
            }
            return new SilentOutput();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("no synchronization");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** An output line that counts the frames written and sleeps for as long as they would play. */
    private static final class SilentOutput extends SilentLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize = 4410 * 4;
        private boolean running;
        private long frames;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            if (bufferSize > 0) {
                this.bufferSize = bufferSize;
            }
            open();
        }

        public void open(AudioFormat format) {
            open(format, 0);
        }

        public int write(byte[] data, int offset, int length) {
            int frameSize = Math.max(format.getFrameSize(), 1);
            long written = length / frameSize;
            frames += written;
            try {
                // Example: 17640 bytes of 44.1 kHz 16-bit stereo are 4410 frames, a 100 ms sleep;
                // a real line blocks only until its buffer has room.
                Thread.sleep(written * 1000L / Math.max((long) format.getFrameRate(), 1L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return length;
        }

        /**
         * Returns at once, unlike a real line's drain, which blocks until queued data has played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return (long) (frames * 1000000L / Math.max(format.getFrameRate(), 1f));
        }

        public float getLevel() {
            return 0f;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(SourceDataLine.class, format);
        }
    }
}
