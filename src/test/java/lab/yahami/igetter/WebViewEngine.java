package lab.yahami.igetter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import lab.yahami.igetter.support.firebase.remoteconfig.FirebaseConfigService;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Robolectric's WebView loads nothing and runs no script. This plays the engine's part for the
 * page the app loaded last: it fetches the page, tells the app's WebViewClient that the page
 * finished, and hands the page to the app's JavaScript interface as the injected script would.
 */
public final class WebViewEngine {

    public static void finishLoading(WebView webView) throws Exception {
        String bridgeName = FirebaseConfigService.getInstance().getParsedPatternConfig().getJsInterface().getJsInterface();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        if (url == null || !url.startsWith("http")) {
            return; // no page was loaded since the last one finished
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String page;
        // an error page is shown like any other
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
        shadow.getWebViewClient().onPageFinished(webView, url);
        Object bridge = shadow.getJavascriptInterface(bridgeName);
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        processHtml.setAccessible(true);
        processHtml.invoke(bridge, page);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
