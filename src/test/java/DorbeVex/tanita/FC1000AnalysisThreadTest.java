/*
 * Feeds FC1000AnalysisThread.chkAnalysisValue with already decoded chunk strings, without starting
 * the thread. Each chunk of a record must answer E_SIGNAL, and an empty chunk closes the record
 * and returns its signal. The tests cover records that mark a stage and records that carry a
 * result.
 */
package DorbeVex.tanita;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import DorbeVex.AbstractAnalysisThread;
import DorbeVex.Signal;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class FC1000AnalysisThreadTest {

    /**
     * Only constructed, with a fresh lock and null, and never started.
     */
    private final FC1000AnalysisThread thread = new FC1000AnalysisThread(new Object(), null);

    /** Feeds the analysed chunks of one record, then the quiet chunk that closes it. */
    private int record(String... chunks) {
        for (String chunk : chunks) {
            assertEquals(Signal.E_SIGNAL, thread.chkAnalysisValue(chunk));
        }
        return thread.chkAnalysisValue("");
    }

    @Test
    public void recordsBecomeStageSignals() {
        // Resets the shared static measurement state before the first record.
        AbstractAnalysisThread.initMeasurement();
        assertEquals(Signal.A_SIGNAL, record("AAAA", "AA"));
        assertEquals(Signal.B_SIGNAL, record("#BBB#"));
        assertEquals(Signal.C_SIGNAL, record("CCCCC"));
        assertEquals(Signal.F_SIGNAL, record("###", "##"));
        assertEquals(Signal.E_SIGNAL, record("1234"));
    }

    @Test
    public void resultIsTheMostFrequentDigitOfEachRun() {
        // Each run of digits between letters contributes its most frequent digit: 5565 gives 5,
        // 222 gives 2 and 1811 gives 1, hence "5.21". In the next record, 5566 ties and the record
        // yields E_SIGNAL.
        assertEquals(Signal.R_SIGNAL, record("AAA5565AAA222AA1811BBB"));
        assertEquals("5.21", AbstractAnalysisThread.getMeasuredValue());
        assertEquals(Signal.E_SIGNAL, record("AAA5566AAA222AA111BBB"));
        // Three runs of 8 are expected to give O_SIGNAL with the value "888"; three runs of 9 give
        // E1_SIGNAL.
        assertEquals(Signal.O_SIGNAL, record("AA888AA88AA8BB"));
        assertEquals("888", AbstractAnalysisThread.getMeasuredValue());
        assertEquals(Signal.E1_SIGNAL, record("AA99AA9AA99BB"));
    }
}
