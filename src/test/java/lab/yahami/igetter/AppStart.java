/*
 * Runs the app under Robolectric against the local post site from stubs/site-data. Singletons are
 * reset and the device is set up before launch, HTTP goes through the site, an optional post is
 * typed into the download header and fetched, and each of the three pages is drawn to a PNG. The
 * site is stopped in a finally block, so it stops even when a step throws.
 */
package lab.yahami.igetter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lab.yahami.igetter.activities.HomeActivity;
import lab.yahami.igetter.fragments.DownloadFragment;
import postsite.PostSiteServer;

/**
 * The app's start (README), not a test: launches HomeActivity from the manifest's launcher intent
 * with the stand-in site running, fetches the post given with -Dpost=&lt;code of the site's data,
 * or a URL&gt;, and writes a screenshot of each page to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The reset comes first so that singletons do not keep the Context of an earlier
        // application.
        TestSupport.resetSingletons();
        TestSupport.setUpDevice();
        PostSiteServer site = PostSiteServer.start(new File("stubs/site-data"));
        // the profile host that the app names is this machine's stand-in site
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With this proxy set, http URL connections in this JVM go to the site.
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup runs create, start, postCreate, resume and visible, so the pages exist before
            // settle.
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
            settle();

            String post = System.getProperty("post", "");
            if (!post.isEmpty()) {
                DownloadFragment download = TestSupport.page(activity, DownloadFragment.class);
                RecyclerView list = download.getView().findViewById(R.id.posts_recycler_view);
                View header = list.findViewHolderForAdapterPosition(0).itemView;
                ((EditText) header.findViewById(R.id.edit_text_url)).setText(post.contains("/") ? post : site.postUrl(post));
                header.findViewById(R.id.fab_fetch_url).performClick();
                // Robolectric's WebView loads nothing, so the page is fetched and handed to the
                // app here.
                WebViewEngine.finishLoading((WebView) download.getView().findViewById(R.id.webview));
                settle();
            }

            ViewPager pager = activity.findViewById(R.id.viewpager);
            File screens = new File("target/screens");
            screens.mkdirs();
            String[] names = {"history", "download", "storage"};
            for (int page = 0; page < names.length; page++) {
                // Passing false jumps straight to the page with no smooth scroll, so settle need
                // not wait for an animation.
                pager.setCurrentItem(page, false);
                settle();
                View root = activity.getWindow().getDecorView();
                // The bitmap is sized by the decor view, which the @Config qualifiers set to 360
                // by 640 dp at xhdpi.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The page index plus one prefixes the name, so page 1 gives 2-download.png.
                File png = new File(screens, (page + 1) + "-" + names[page] + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        } finally {
            site.stop();
        }
    }

    /**
     * Lets the main thread run what the app and the image loads posted.
     */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling, 100 ms apart, give work from other threads about two seconds to
        // post back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
