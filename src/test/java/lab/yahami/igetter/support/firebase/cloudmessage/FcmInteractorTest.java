/*
 * Checks how FcmInteractor.getToken picks a token, using the SharedPref singleton for the
 * Robolectric application. A stored non-empty token is returned unchanged. An empty stored token
 * makes it return another value, which must be neither empty nor "N/A", and write that value back
 * into the prefs.
 */
package lab.yahami.igetter.support.firebase.cloudmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lab.yahami.igetter.TestSupport;

import lab.yahami.utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class FcmInteractorTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.resetSingletons();
    }

    @Test
    public void cachedTokenWinsAndAnEmptyCacheTakesAndKeepsTheInstanceToken() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPref pref = SharedPref.getInstance(context);

        pref.setFcmToken("cached-token");
        assertEquals("cached-token", FcmInteractor.getToken(context));

        // An empty string counts as no cached token. The last assertion reads the new token back
        // through the same SharedPref instance, so getToken must have stored it there.
        pref.setFcmToken("");
        String token = FcmInteractor.getToken(context);
        assertNotEquals("N/A", token);
        assertNotEquals("", token);
        assertEquals(token, pref.getFcmToken());
    }
}
