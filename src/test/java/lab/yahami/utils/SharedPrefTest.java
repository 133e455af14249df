/*
 * Tests the URL queue and two defaults kept in SharedPref, using a fresh singleton for the
 * Robolectric application. Queue entries are maps keyed "Url" and "Checked", kept in insertion
 * order.
 */
package lab.yahami.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lab.yahami.igetter.TestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    private SharedPref pref;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.resetSingletons();
        pref = SharedPref.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queueKeepsOneEntryPerUrlAndMarksAndRemovesIt() {
        // Clears the queue first, so the sizes below count only this test's URLs.
        pref.clearListOfUrl();
        pref.addUrlToList("https://site.test/p/1/");
        pref.addUrlToList("https://site.test/p/2/");
        // Adding p/1 again does not add a second entry, so the returned queue still holds two.
        List<HashMap<String, Object>> queue = pref.addUrlToList("https://site.test/p/1/");
        assertEquals(2, queue.size());

        // Only p/2's "Checked" flag changes. Index 0 is still p/1, so updating an entry keeps its
        // position.
        pref.updateUrlInList("https://site.test/p/2/", true);
        queue = pref.getListQueueUrl();
        assertEquals(false, queue.get(0).get("Checked"));
        assertEquals(true, queue.get(1).get("Checked"));

        // Removes the entry whose "Url" matches, leaving p/2 as the only one.
        pref.clearUrlInList("https://site.test/p/1/");
        queue = pref.getListQueueUrl();
        assertEquals(1, queue.size());
        assertEquals("https://site.test/p/2/", queue.get(0).get("Url"));
    }

    @Test
    public void allowedDomainsAndTheShownNameDefaultUntilAValueIsStored() {
        // An empty stored value falls back to the single domain "instagram".
        pref.setCopiedPastAllowanceDomains("");
        assertEquals(Arrays.asList("instagram"), pref.getCopiedPastAllowanceDomains());

        // The stored JSON array is read back as a list, in the same order.
        pref.setCopiedPastAllowanceDomains("[\"instagram\",\"127.0.0.1\"]");
        assertEquals(Arrays.asList("instagram", "127.0.0.1"), pref.getCopiedPastAllowanceDomains());

        // The name is "iGetter" until setIGetterName stores one.
        assertEquals("iGetter", pref.getIGetterName());
        pref.setIGetterName("alice");
        assertEquals("alice", pref.getIGetterName());
    }
}
