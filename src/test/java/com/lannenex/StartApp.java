/*
 * Runs Robolectric outside the test suite. main hands the optional user name to the single @Test
 * through a system property, runs it with JUnitCore, prints the failure traces and exits 0 or 1.
 * No executor is overridden here, unlike in AppTestBase, so AsyncTask requests run on background
 * threads. Asynchronous steps are therefore awaited with waitFor, which polls and idles the main
 * looper for up to ten seconds.
 */
package com.lannenex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.google.android.gms.iid.InstanceID;
import com.lannenex.site.SiteStandIn;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host, Robolectric's part and no more (not a test: surefire runs only *Test
 * classes). It starts the site stand-in on a free port of this machine and points
 * MainActivity.baseUrl at it; given a user name, it puts that user's session cookie into the
 * WebView's cookie store, as signing in on the site would. Then it launches SplashActivity, lets
 * its menu request finish, starts the activity that the splash asked for, runs the registration
 * service that it starts and prints what the screen shows; a screenshot goes to
 * target/main-activity.png.
 * Run: mvn -q test-compile exec:java [-Dexec.args=USER]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // An empty value means a guest; start reads the property with the same empty default.
        System.setProperty("lannenex.user", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SiteStandIn site = SiteStandIn.start(0);
        MainActivity.baseUrl = "http://localhost:" + site.port() + "/";
        String user = System.getProperty("lannenex.user", "");
        if (!user.isEmpty()) {
            CookieManager.getInstance().setCookie(MainActivity.baseUrl, site.cookieOf(user));
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With requests on background threads the splash may still be waiting after setup, so this
        // polls until it finishes.
        waitFor(splash::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ListView menu = main.findViewById(R.id.navigationList);
        // Only a signed-in onCreate calls loadMenu, so only then is there a menu to wait for; a
        // guest's list stays empty.
        if (MainActivity.isLoggedIn) {
            // On timeout waitFor just returns, and the printout goes on with whatever the list
            // holds.
            waitFor(() -> menu.getAdapter().getCount() > 0);
        }

        System.out.println(MainActivity.isLoggedIn ? "signed in as " + MainActivity.userName : "guest");
        // Only a signed-in onCreate starts this service, so null means a guest and nothing is
        // sent.
        Intent registration = shadowOf(main).getNextStartedService();
        if (registration != null) {
            // handleIntent does the service's work on this thread, so the result is ready to
            // print.
            Robolectric.buildIntentService(LannenexRegistrationIntentService.class, registration).create().handleIntent();
            System.out.println("device token " + InstanceID.getInstance(main).getToken("", "GCM", null) + " sent: "
                    + PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sentTokenToServer", false)
                    + ", the site keeps " + site.tokens.get(MainActivity.userName));
        }
        for (int i = 0; i < main.titles.length; i++) {
            // "* " marks the selected tab.
            System.out.println((main.tabLayout.getSelectedTabPosition() == i ? "* " : "  ")
                    + main.tabLayout.getTabAt(i).getText() + ": " + AppTestBase.page(main, i));
        }
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            JSONObject row = (JSONObject) menu.getAdapter().getItem(i);
            // getString throws for a row lacking name, url or notificationCount, which fails the
            // run.
            System.out.println("menu: " + row.getString("name") + " -> " + row.getString("url")
                    + " (" + row.getString("notificationCount") + ")");
        }
        System.out.println("badge: " + (main.notificationCount.getVisibility() == View.VISIBLE
                ? main.notificationCount.getText() : "none"));
        System.out.println("buttons: Menu"
                + (main.searchButton.getVisibility() == View.VISIBLE ? ", Search" : "")
                + (main.chatLogoutButton.getVisibility() == View.VISIBLE ? ", Logout" : ""));

        View screen = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; at xhdpi's scale of 2, the 360dp width is 720
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what makes this draw real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so the quality of 100 has no effect. The path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-activity.png");
        site.stop();
    }

    /** Lets the main looper run until done holds, while the AsyncTasks' requests go on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A ten-second cap, counted from now.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep gives background threads time; idling then runs what they posted to the
            // main looper, such as onPostExecute.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
