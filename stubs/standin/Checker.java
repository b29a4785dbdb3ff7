package standin;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the breath-alcohol checker plugged into the headset jack: an AudioRecord source
 * (set with ShadowAudioRecord.setSource) that plays what the checker sends, as 16-bit PCM at
 * 8000 Hz, paced in real time. Tones are DTMF pairs computed here; silence is zeros. After the
 * script the checker stays quiet.
 */
public final class Checker implements ShadowAudioRecord.AudioRecordSource {

    public static final int RATE = 8000;
    private static final double AMPLITUDE = 6000;
    private static final double[] ROWS = { 697, 770, 852, 941 };
    private static final double[] COLS = { 1209, 1336, 1477, 1633 };
    private static final String KEYS = "123A456B789C*0#D";

    private final ByteArrayOutputStream script = new ByteArrayOutputStream();
    private byte[] pcm;
    private long startNanos = -1;
    private long position = 0;

    /** The checker's whole measurement, ending with the value d.dd ("888" over, "999" error). */
    public static Checker measurement(String value) {
        return measurement(value, 0);
    }

    /** The same, from a checker that pauses between the tones of the value. */
    public static Checker measurement(String value, double pause) {
        Checker c = countdown().silence(1.0).tone('B', 0.45).silence(1.0).tone('C', 0.45).silence(4.0);
        String digits = value.replace(".", "");
        for (int i = 0; i < 3; i++) {
            c.tone('A', 0.2).silence(pause).tone(digits.charAt(i), 0.2).silence(pause);
        }
        return c.tone('B', 0.2).silence(5.0);
    }

    /** The calibration silence and the countdown only: a checker that stops there. */
    public static Checker countdown() {
        return new Checker().silence(2.0).tone('A', 0.45);
    }

    public Checker silence(double seconds) {
        int n = (int) (seconds * RATE);
        for (int i = 0; i < n; i++) {
            write(0);
        }
        return this;
    }

    public Checker tone(char key, double seconds) {
        int k = KEYS.indexOf(key);
        double row = ROWS[k / 4];
        double col = COLS[k % 4];
        int n = (int) (seconds * RATE);
        for (int i = 0; i < n; i++) {
            double t = (double) i / RATE;
            write((int) (AMPLITUDE * (Math.sin(2 * Math.PI * row * t) + Math.sin(2 * Math.PI * col * t))));
        }
        return this;
    }

    private void write(int sample) {
        script.write(sample & 0xff);
        script.write((sample >> 8) & 0xff);
    }

    @Override
    public synchronized int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        if (pcm == null) {
            pcm = script.toByteArray();
            startNanos = System.nanoTime();
        }
        int length = size & ~1;
        long due = startNanos + (position + length) / 2 * 1_000_000_000L / RATE;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (int i = 0; i < length; i++) {
            long p = position + i;
            data[offset + i] = p < pcm.length ? pcm[(int) p] : 0;
        }
        position += length;
        return length;
    }
}
