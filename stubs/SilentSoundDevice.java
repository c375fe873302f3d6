/*
 * Provides one mixer, reached through INFO, whose clips track their open, running and loop state
 * so that tests can read them back through getSourceLines.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in sound device for Java Sound, for machines that have none (the tests, CI): one mixer
 * that gives out Clip lines. A clip reads the sound it is opened with but plays nothing and keeps
 * no time; it keeps its state (open, running, the loop count) and sends its listeners the line
 * events a device sends. It is on the class path of the tests and of the start command only, and
 * the JDK's own devices are found before it.
 */
public final class SilentSoundDevice extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent sound device", "Pairs", "plays nothing", "1.0") {
    };

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (!INFO.equals(info))
            throw new IllegalArgumentException("no mixer " + info);
        return MIXER;
    }

    /** The mixer: any number of clips, and the open ones as its source lines. */
    static final class SilentMixer implements Mixer {

        private static final Line.Info CLIP = new Line.Info(Clip.class);

        private final List<SilentClip> openClips = new ArrayList<SilentClip>();

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public boolean isLineSupported(Line.Info info) {
            return CLIP.matches(info);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("no line " + info);
            return new SilentClip(this);
        }

        public synchronized Line[] getSourceLines() {
            return openClips.toArray(new Line[openClips.size()]);
        }

        synchronized void opened(SilentClip clip, boolean open) {
            if (open)
                openClips.add(clip);
            else
                openClips.remove(clip);
        }

        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {CLIP}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return getTargetLineInfo(); }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    /** A clip that holds its sound's frames and its state, and plays nothing. */
    public static final class SilentClip implements Clip {

        private final SilentMixer mixer;
        private final List<LineListener> listeners = new ArrayList<LineListener>();
        private AudioFormat format;
        private int frames;
        private boolean open;
        private boolean running;
        private int loopCount;

        SilentClip(SilentMixer mixer) {
            this.mixer = mixer;
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream sound = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = stream.read(buffer)) > 0; )
                sound.write(buffer, 0, read);
            synchronized (this) {
                format = stream.getFormat();
                frames = sound.size() / format.getFrameSize();
                open = true;
            }
            mixer.opened(this, true);
            send(LineEvent.Type.OPEN);
        }

        public void loop(int count) {
            synchronized (this) {
                loopCount = count;
            }
            start();
        }

        /**
         * The clip stays running until stop or close is called, whereas a Java Sound clip stops at
         * the end of its data unless it loops and sends STOP then. As a result, a sound played
         * once here stays listed as running.
         */
        public void start() {
            synchronized (this) {
                if (!open || running)
                    return;
                running = true;
            }
            send(LineEvent.Type.START);
        }

        public void stop() {
            synchronized (this) {
                if (!running)
                    return;
                running = false;
            }
            send(LineEvent.Type.STOP);
        }

        public void close() {
            boolean wasRunning;
            synchronized (this) {
                if (!open)
                    return;
                wasRunning = running;
                open = running = false;
            }
            mixer.opened(this, false);
            if (wasRunning)
                send(LineEvent.Type.STOP);
            send(LineEvent.Type.CLOSE);
        }

        private void send(LineEvent.Type type) {
            LineListener[] to;
            synchronized (this) {
                to = listeners.toArray(new LineListener[listeners.size()]);
            }
            for (LineListener listener : to)
                listener.update(new LineEvent(this, type, 0));
        }

        public synchronized void addLineListener(LineListener listener) {
            listeners.add(listener);
        }

        public synchronized void removeLineListener(LineListener listener) {
            listeners.remove(listener);
        }

        public synchronized boolean isOpen() {
            return open;
        }

        public synchronized boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return isRunning();
        }

        /** The count that loop gave: 0 (start alone) plays once, LOOP_CONTINUOUSLY for ever. */
        public synchronized int getLoopCount() {
            return loopCount;
        }

        public synchronized int getFrameLength() {
            return open ? frames : AudioSystem.NOT_SPECIFIED;
        }

        public void flush() { }
        public long getMicrosecondPosition() { return 0; }
        public void setMicrosecondPosition(long microseconds) { }
        /**
         * A Java Sound clip can also be opened from a format and a byte array, but this stub
         * accepts only a stream and throws here.
         */
        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) { throw new UnsupportedOperationException("open with a stream"); }
        /**
         * This always gives NOT_SPECIFIED, while an open Java Sound clip reports its length in
         * microseconds.
         */
        public long getMicrosecondLength() { return AudioSystem.NOT_SPECIFIED; }
        /**
         * Frame positions and loop points are ignored and positions always read 0, whereas a Java
         * Sound clip moves to them and reports them.
         */
        public void setFramePosition(int frames) { }
        public void setLoopPoints(int start, int end) { }
        public void drain() { }
        public synchronized AudioFormat getFormat() { return format; }
        public int getBufferSize() { return AudioSystem.NOT_SPECIFIED; }
        public int available() { return 0; }
        public int getFramePosition() { return 0; }
        public long getLongFramePosition() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return SilentMixer.CLIP; }
        public void open() { throw new UnsupportedOperationException("open with a stream"); }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
    }
}
