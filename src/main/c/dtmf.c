/*
 * libDtmf: the native DTMF detector behind jp.rallerel.logic.common.dtmf.DtmfDetector.
 *
 * dtmfDetect(size, buffer) reads `size` signed 16-bit samples at 8000 Hz and returns the DTMF
 * symbols found, in order: one for each block of BLOCK samples that holds a valid tone pair,
 * nothing for a block without one. A steady tone thus gives a run of its symbol ("AAAA...").
 * Each block is measured with the Goertzel algorithm at the eight DTMF frequencies; it holds a
 * tone when it is loud enough, the two tones carry most of its energy, the strongest row and
 * column each stand clearly above the rest, and the twist between them is within bounds.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define SAMPLE_RATE 8000.0
#define BLOCK 205
#define MIN_MEAN_SQUARE 400.0   /* an RMS of 20 */
#define MIN_TONE_SHARE 0.5      /* share of the block's energy in the row and column tones */
#define MIN_LEAD 4.0            /* strongest over second strongest, in power (6 dB) */
#define MAX_TWIST 6.3           /* row against column power, either way (8 dB) */

static const double ROWS[4] = { 697.0, 770.0, 852.0, 941.0 };
static const double COLS[4] = { 1209.0, 1336.0, 1477.0, 1633.0 };
static const char KEYS[4][4] = {
    { '1', '2', '3', 'A' },
    { '4', '5', '6', 'B' },
    { '7', '8', '9', 'C' },
    { '*', '0', '#', 'D' },
};

/* Power of one frequency over n samples, scaled so that a sine of amplitude a gives a*a/2. */
static double goertzel(const jshort *x, int n, double freq)
{
    double coeff = 2.0 * cos(2.0 * M_PI * freq / SAMPLE_RATE);
    double s1 = 0.0, s2 = 0.0;
    for (int i = 0; i < n; i++) {
        double s0 = x[i] + coeff * s1 - s2;
        s2 = s1;
        s1 = s0;
    }
    double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
    return 2.0 * power / ((double) n * n);
}

/* Index of the strongest of four powers, or -1 when it does not lead the others clearly. */
static int strongest(const double p[4])
{
    int best = 0;
    for (int i = 1; i < 4; i++) {
        if (p[i] > p[best]) {
            best = i;
        }
    }
    for (int i = 0; i < 4; i++) {
        if (i != best && p[i] * MIN_LEAD > p[best]) {
            return -1;
        }
    }
    return best;
}

static char detect_block(const jshort *x, int n)
{
    double energy = 0.0;
    for (int i = 0; i < n; i++) {
        energy += (double) x[i] * x[i];
    }
    double meanSquare = energy / n;
    if (meanSquare < MIN_MEAN_SQUARE) {
        return 0;
    }
    double rowP[4], colP[4];
    for (int i = 0; i < 4; i++) {
        rowP[i] = goertzel(x, n, ROWS[i]);
        colP[i] = goertzel(x, n, COLS[i]);
    }
    int row = strongest(rowP);
    int col = strongest(colP);
    if (row < 0 || col < 0) {
        return 0;
    }
    if (rowP[row] + colP[col] < MIN_TONE_SHARE * meanSquare) {
        return 0;
    }
    if (rowP[row] > MAX_TWIST * colP[col] || colP[col] > MAX_TWIST * rowP[row]) {
        return 0;
    }
    return KEYS[row][col];
}

JNIEXPORT jcharArray JNICALL
Java_jp_rallerel_logic_common_dtmf_DtmfDetector_dtmfDetect(JNIEnv *env, jobject self, jint size,
                                                           jshortArray buffer)
{
    (void) self;
    if (buffer == NULL) {
        return (*env)->NewCharArray(env, 0);
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (size < n) {
        n = size < 0 ? 0 : size;
    }
    jshort *samples = (*env)->GetShortArrayElements(env, buffer, NULL);
    jchar *found = malloc(sizeof(jchar) * (n / BLOCK + 1));
    jsize count = 0;
    for (jsize start = 0; start + BLOCK <= n; start += BLOCK) {
        char key = detect_block(samples + start, BLOCK);
        if (key) {
            found[count++] = (jchar) key;
        }
    }
    (*env)->ReleaseShortArrayElements(env, buffer, samples, JNI_ABORT);
    jcharArray result = (*env)->NewCharArray(env, count);
    (*env)->SetCharArrayRegion(env, result, 0, count, found);
    free(found);
    return result;
}
