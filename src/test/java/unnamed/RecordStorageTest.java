/*
 * Checks RecordStorage's text splitting, one entry per line padded to the count asked, and
 * placeholder replacement.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordStorageTest {

    @Test
    public void textsAreOneEntryALineAndMissingOnesAreEmpty() throws Exception {
        // Both "\r\n" and "\n" end a line; four lines are asked to fill five entries, so the last
        // is empty.
        String[] texts = RecordStorage.parseTexts("a\r\n\u58f0\u97f3\n\nlast".getBytes("UTF-8"), 5);
        assertArrayEquals(new String[] {"a", "\u58f0\u97f3", "", "last", ""}, texts);
    }

    @Test
    public void replaceFillsEveryPlaceholder() {
        // Every occurrence of the placeholder is replaced, not just the first.
        assertEquals("v1.0 and v1.0", RecordStorage.replace("%%V%% and %%V%%", "%%V%%", "v1.0"));
    }
}
