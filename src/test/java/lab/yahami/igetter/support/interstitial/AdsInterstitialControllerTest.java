/*
 * Checks that AdsInterstitialController picks an ad network from its adsParty string, and that the
 * chosen network's load result reaches the view. An inner View implements the callback contracts
 * of all three networks and records each callback as a string in the shared events list. After
 * each construction, the main looper is idled and the recorded events are inspected.
 */
package lab.yahami.igetter.support.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lab.yahami.igetter.support.interstitial.admob.AdmobInterstitialContract;
import lab.yahami.igetter.support.interstitial.displayio.DisplayioInterstitialContract;
import lab.yahami.igetter.support.interstitial.mopub.MopubInterstitialContract;

@RunWith(RobolectricTestRunner.class)
public class AdsInterstitialControllerTest {

    /**
     * Shared by every View instance. It is cleared before each case, so it holds only the events
     * of the controller under test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * One object implements all three contracts, so any network the controller picks can report to
     * it. An event naming the wrong network therefore shows that the wrong network was chosen.
     */
    private class View implements AdmobInterstitialContract.View, MopubInterstitialContract.View,
            DisplayioInterstitialContract.View {
        @Override public void onAdmobInterstitialLoadSuccess() { events.add("admob loaded"); }
        @Override public void onAdmobInterstitialFailedToLoad(int errCode) { events.add("admob failed"); }
        @Override public void onAdmobInterstitialClosed() { events.add("admob closed"); }
        @Override public void onMopubInterstitialLoadSuccess() { events.add("mopub loaded"); }
        @Override public void onMopubInterstitialFailedToLoad(int errorCode) { events.add("mopub failed"); }
        @Override public void onMopubInterstitialClosed() { events.add("mopub closed"); }
        @Override public void onDisplayioInterstitialLoadedSuccess() { events.add("displayio loaded"); }
        @Override public void onDisplayioInterstitialFailToLoad() { events.add("displayio failed"); }
    }

    @Test
    public void theNamedNetworkIsBuiltAndItsLoadReachesTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair holds an adsParty value and the network it must select. An empty value must
        // give admob, and "MoPub" in mixed case must give mopub.
        String[][] cases = {{"", "admob"}, {"MoPub", "mopub"}, {"displayio", "displayio"}};
        for (String[] adsParty : cases) {
            events.clear();
            AdsInterstitialController controller = new AdsInterstitialController(new View(), activity, adsParty[0]);
            // Loads finish through callbacks posted to the main looper, so nothing is recorded
            // until it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            // At least one event is required, and every event must be a load success for the
            // expected network, never a failure or a close.
            assertTrue(adsParty[0] + ": " + events, !events.isEmpty());
            for (String event : events) {
                assertEquals(adsParty[1] + " loaded", event);
            }
            // Released before the next case, so the next controller's events are not mixed with
            // those from an earlier one.
            controller.onDestroy();
        }
    }

    @Test
    public void aDisplayioControllerMadeOnceTheSdkIsReadyLoadsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View();
        new AdsInterstitialController(view, activity, "displayio");
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();

        new AdsInterstitialController(view, activity, "displayio");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("displayio loaded"));
    }
}
