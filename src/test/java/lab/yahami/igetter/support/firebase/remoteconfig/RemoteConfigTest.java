/*
 * Tests the remote-config code in two parts. The first test checks that
 * FirebaseRemoteConfigInteractor.fetch overwrites stored prefs with the fetched configuration. The
 * second takes the default parsed patterns from FirebaseConfigService and uses each filter's regex
 * to cut a post's JSON out of a sample page, which Gson then parses. Each test starts after
 * TestSupport.resetSingletons, and AsyncTask work runs inline on the calling thread.
 */
package lab.yahami.igetter.support.firebase.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lab.yahami.igetter.TestSupport;
import lab.yahami.igetter.database.model.igmodel.IGMediaJsonObj;
import lab.yahami.igetter.database.model.igmodel.IG_2_PostPage;
import lab.yahami.igetter.support.firebase.remoteconfig.model.FilterPattern;
import lab.yahami.igetter.support.firebase.remoteconfig.model.ParsedPattern;
import lab.yahami.utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestSupport.resetSingletons();
        // With Runnable::run as the executor, AsyncTask background work runs during the call
        // itself, so the looper idle that follows is enough to deliver the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Puts back a separate single-thread executor, so later test classes do not inherit inline
        // execution.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @Test
    public void fetchWritesTheConfigurationIntoThePrefs() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPref pref = SharedPref.getInstance(context);
        // Each of these values differs from what fetch is expected to write, so the assertions
        // below can only pass if fetch overwrote them.
        pref.setIGetterAccount("someone.else");
        pref.setAdsPartyInterstitial("mopub");
        pref.setCopiedPastAllowanceDomains("[\"other\"]");

        new FirebaseRemoteConfigInteractor(context).fetch();
        // Runs the callbacks posted to the main looper, where the fetched values reach the prefs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("igetter.app", pref.getIGetterAccount());
        // After the fetch, the interstitial network is the empty string, not "mopub".
        assertEquals("", pref.getAdsPartyInterstitial());
        assertEquals(Arrays.asList("instagram"), pref.getCopiedPastAllowanceDomains());
        assertEquals(6, pref.getThreadsholdClickOfAds());
        assertEquals(5, pref.getRateBannerAddNative());
    }

    /**
     * Runs the filter's regex with DOTALL, so that "." also matches line breaks inside script
     * tags, and returns the group numbered getMatchId. Each find overwrites result, so the last
     * match wins: with two matches, the second one's group is returned. With no match, the result
     * is "".
     */
    private static String cut(FilterPattern filter, String page) {
        Matcher matcher = Pattern.compile(filter.getPattern(), Pattern.DOTALL).matcher(page);
        String result = "";
        while (matcher.find()) {
            result = matcher.group(filter.getMatchId());
        }
        return result;
    }

    @Test
    public void eachDefaultPatternCutsThePostJsonOutOfAPage() {
        // These are the patterns available without any fetch, so the test exercises the default
        // configuration.
        ParsedPattern config = FirebaseConfigService.getInstance().getParsedPatternConfig();
        assertEquals("HTMLOUT", config.getJsInterface().getJsInterface());
        // The same graphql object sits inside both sample pages. The shared page wraps it in
        // entry_data.PostPage and adds a second script tag that the pattern must not swallow. The
        // additional page passes it as the second argument of __additionalDataLoaded.
        String graphql = "{\"graphql\":{\"shortcode_media\":{\"id\":\"7\",\"display_url\":\"http://h/7.jpg\"}}}";
        String sharedPage = "<html><head><script type=\"text/javascript\">window._sharedData = "
                + "{\"config\":{},\"entry_data\":{\"PostPage\":[" + graphql + "]}};</script>"
                + "<script>var other = {};</script></head></html>";
        String additionalPage = "<html><script>window.__additionalDataLoaded('/p/7/'," + graphql
                + ");</script></html>";

        // The order of the filters matters: index 0 must be the shared-data pattern and index 1
        // the additional-data pattern.
        FilterPattern shared = config.getFilterPatterns().get(0);
        assertEquals(FilterPattern.SHARED_DATA, shared.getClassName());
        // The cut text must be a complete JSON object, or Gson would fail to build the nested
        // objects that reach media id "7".
        IGMediaJsonObj sharedData = new Gson().fromJson(cut(shared, sharedPage), IGMediaJsonObj.class);
        assertEquals("7", sharedData.getEntryData().getPostPage().get(0).getGraphql().getMedia().getId());

        FilterPattern additional = config.getFilterPatterns().get(1);
        assertEquals(FilterPattern.ADDITIONAL_DATA, additional.getClassName());
        IG_2_PostPage additionalData = new Gson().fromJson(cut(additional, additionalPage), IG_2_PostPage.class);
        assertNotNull(additionalData.getGraphql());
        assertEquals("http://h/7.jpg", additionalData.getGraphql().getMedia().getImageUrl());
    }
}
