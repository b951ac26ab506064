// The start: runs the app in its host, Robolectric, against the stand-in publisher server, as a
// phone's launcher would, then prints the editions the home screen shows and saves a screenshot of
// it to target/home.png. It does the host's part only and asserts nothing; it is not one of the
// tests (its name matches none of surefire's patterns). Run it with
//   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package publisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.veltetra.trackdaydirectory.activity.CustomPDFViewerActivity;
import com.veltetra.trackdaydirectory.activity.SplashActivity;
import com.veltetra.trackdaydirectory.model.PdfInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private PublisherServer server;

    @Test
    public void start() throws Exception {
        server = serveBehindProxy();
        phoneStorage(Environment.getExternalStorageDirectory());

        // The launcher starts the splash screen, which opens the home after its 6 seconds.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(CustomPDFViewerActivity.class, next).setup().get();

        // The home loads on background threads; let the main looper run until its list is filled,
        // then a little longer for the images.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (CustomPDFViewerActivity.pdfInfoCache == null
                || CustomPDFViewerActivity.pdfInfoCache.isEmpty())) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        List<PdfInfo> editions = CustomPDFViewerActivity.pdfInfoCache;
        System.out.println("The home shows " + (editions == null ? 0 : editions.size()) + " editions:");
        for (int i = 0; editions != null && i < editions.size(); i++) {
            PdfInfo pdf = editions.get(i);
            String kind = pdf.getContentType().equals("2") ? "web feed" : pdf.getContentType().equals("3") ? "video"
                    : pdf.getIsSubscribeOnly().equals("1") ? "subscribers only"
                    : pdf.isFree() ? "free" + (pdf.getIsZip() ? " (zip)" : "") : "\u00A3" + pdf.getPrice();
            System.out.println((i == 0 ? "  cover " : "  grid  ") + pdf.getName() + " (" + pdf.getIssueDate() + ", "
                    + pdf.getCategory() + "): " + kind);
        }

        View decor = home.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            DisplayMetrics metrics = home.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Into the build folder (target/ unless -DbuildDir says otherwise): the one above test-classes.
        File png = new File(new File(ClassLoader.getSystemResource("publisher/AppStart.class").toURI())
                .getParentFile().getParentFile().getParentFile(), "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the home: " + png.getAbsolutePath());
    }

    /** The publisher's server, reached through the JVM's proxy setting. */
    public static PublisherServer serveBehindProxy() throws IOException {
        PublisherServer server = new PublisherServer(new File("stubs/data"));
        int port = server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** A phone's storage: mounted, and blind to case, so pdfreader is pdfReader. */
    public static void phoneStorage(File storage) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(storage, "pdfReader").mkdirs();
        if (!Files.exists(new File(storage, "pdfreader").toPath(), LinkOption.NOFOLLOW_LINKS)) {
            Files.createSymbolicLink(new File(storage, "pdfreader").toPath(), Paths.get("pdfReader"));
        }
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }
}
