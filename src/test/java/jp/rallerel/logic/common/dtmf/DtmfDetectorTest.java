/*
 * Checks DtmfDetector on synthetic audio. tone adds a key's pair of sine waves at 8000 samples per
 * second into a buffer. detect runs a new detector over the whole buffer and returns the symbols
 * found, and runs collapses repeats so one held key compares as one character. Tests cover every
 * key, keys separated by silence, and a tone mixed into seeded noise.
 */
package jp.rallerel.logic.common.dtmf;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Random;

public class DtmfDetectorTest {

    private static final int RATE = 8000;
    private static final String KEYS = "123A456B789C*0#D";
    private static final double[] ROWS = { 697, 770, 852, 941 };
    private static final double[] COLS = { 1209, 1336, 1477, 1633 };

    private static void tone(short[] out, int from, int length, char key, double amplitude) {
        // KEYS is the 4 by 4 keypad row by row, so index k picks row k/4 and column k%4: '5' is
        // index 5, giving 770 and 1336 Hz.
        int k = KEYS.indexOf(key);
        for (int i = 0; i < length; i++) {
            double t = (double) i / RATE;
            // Adds to what is already there, so a tone can be mixed into noise; at amplitude 4000
            // the two sines peak at 8000, well inside the short range.
            out[from + i] += (short) (amplitude * (Math.sin(2 * Math.PI * ROWS[k / 4] * t)
                    + Math.sin(2 * Math.PI * COLS[k % 4] * t)));
        }
    }

    private static String detect(short[] samples) {
        DtmfDetector detector = new DtmfDetector(samples.length);
        detector.dtmfDetecting(samples);
        return new String(detector.getDialButtonsArray(), 0, detector.getIndexDialButtons());
    }

    /** The symbols with each run cut to one. */
    private static String runs(String symbols) {
        // Collapses each run of one character: "5552##" becomes "52#".
        return symbols.replaceAll("(.)\\1*", "$1");
    }

    @Test
    public void everyKeyComesBackAsARunOfItsSymbol() {
        for (char key : KEYS.toCharArray()) {
            short[] samples = new short[RATE / 4];
            tone(samples, 0, samples.length, key, 4000);
            String found = detect(samples);
            assertEquals(String.valueOf(key), runs(found));
            // One symbol per full 205-sample block: 2000 samples give 2000/205 = 9 symbols.
            assertEquals(samples.length / 205, found.length());
        }
    }

    @Test
    public void digitsWithGapsComeBackInOrderAndSilenceGivesNothing() {
        // Two seconds of silence holding three 1600-sample tones starting at 400, 4000 and 8000,
        // with silence between them.
        short[] samples = new short[RATE * 2];
        tone(samples, 400, 1600, '5', 3000);
        tone(samples, 4000, 1600, '2', 3000);
        tone(samples, 8000, 1600, '#', 3000);
        assertEquals("52#", runs(detect(samples)));
        assertEquals("", detect(new short[RATE]));
    }

    @Test
    public void toneUnderNoiseIsFoundAndNoiseAloneIsNot() {
        // A fixed seed makes the noise the same on every run.
        Random random = new Random(7);
        short[] noise = new short[RATE / 2];
        for (int i = 0; i < noise.length; i++) {
            noise[i] = (short) (random.nextGaussian() * 1000);
        }
        // Passes a copy, so the tone below is mixed into the same unaltered noise whatever detect
        // does with its input.
        assertEquals("", detect(noise.clone()));
        tone(noise, 0, noise.length, 'C', 3000);
        assertEquals("C", runs(detect(noise)));
    }
}
