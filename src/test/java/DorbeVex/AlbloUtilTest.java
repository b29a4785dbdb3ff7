package DorbeVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import jp.rallerel.logic.ALBLO.R;
import standin.PhoneRunner;

@RunWith(PhoneRunner.class)
public class AlbloUtilTest {

    @Test
    public void imageAlreadyOfTheAskedSizeStaysDrawable() {
        // the header is 360 px wide: on a 360 px wide display the resize keeps it as it is
        Bitmap header = AlbloUtil.getResizeBitmap(RuntimeEnvironment.getApplication(), R.drawable.header, 360, 640,
                AlbloUtil.RESIZE_TYPE_WIDTH);
        assertFalse(header.isRecycled());
        assertEquals(360, header.getWidth());
    }
}
