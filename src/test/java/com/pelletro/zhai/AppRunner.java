package com.pelletro.zhai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletro.zhai.utils.RestAdapterUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server replacement (started by the build on
 * 127.0.0.1:8360): waits on the main looper, follows started activities, reads the SMS log.
 */
public final class AppRunner {
    private AppRunner() {
    }

    /** Waits until the server replacement accepts connections. */
    public static void waitServer() throws Exception {
        // Waits up to two minutes, retrying every 200 ms. After the deadline, the last connect
        // error is rethrown.
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 8360)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on io threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling first lets queued main-thread work, such as posted network answers, run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Boolean ok = condition.call();
            // A null answer counts as not yet true.
            if (ok != null && ok) return;
            // The limit is 15 s. Because the check runs before the deadline test, the condition
            // gets one last check after time is up.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity the app starts and brings it up as Android would. */
    public static Activity next() throws Exception {
        // An array, so the lambda can store the intent it found.
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to next follows a
        // newly started screen.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(intent[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name a component. An implicit intent has none and fails here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a user sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Hidden views are skipped along with everything under them.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The device's network: when down, every connection the app's HTTP client opens fails. */
    public static void network(boolean up) throws Exception {
        // Sets the static field mClient by reflection. It is null when the network is up;
        // otherwise it is a client whose DNS lookup always throws, so requests fail before
        // connecting. Callers must restore it with network(true).
        Field client = RestAdapterUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(null, up ? null : new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException("no network");
        }).build());
    }

    /** The SMS code the server printed for the phone (no SMS is sent). */
    public static String smsCode(String phone) throws Exception {
        // The phone goes into the pattern unescaped.
        Pattern p = Pattern.compile("SMS code for " + phone + ": (\\d+)");
        String code = null;
        long end = System.currentTimeMillis() + 10_000;
        while (code == null) {
            // Rereads the whole log every 50 ms for up to 10 s.
            Matcher m = p.matcher(new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8));
            while (m.find()) code = m.group(1);
            if (code == null && System.currentTimeMillis() > end) throw new AssertionError("no SMS code");
            Thread.sleep(50);
        }
        return code;
    }
}
