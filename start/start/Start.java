package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import rankserver.RankServer;
import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start, not app code: Robolectric plays the phone. It starts the rank-server stand-in,
 * then starts the app as Android does (the manifest's Application, its content providers, then the
 * MAIN/LAUNCHER activity by its launcher intent) and lets the main looper settle. The system
 * property "taps" may name, space-separated, what a person then taps: a view id ("levelGamebutton"),
 * an options-menu item ("menu:action_setting") or "back". Activities that the app starts are
 * started, and results handed back, as Android does. Each screen is saved to target/start-N.png
 * and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Start {
    private final Deque<Activity> activities = new ArrayDeque<>();
    private int screen;

    public static void main(String[] args) throws Exception {
        RankServer server = RankServer.start(8765, Paths.get("stubs/server/users.json"));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What a phone has before the launcher runs: a VM that names itself Dalvik (by which Retrofit
     * answers on the main thread; Robolectric's JVM does not, so Retrofit is set up once here as
     * on a phone), the manifest's content providers, and a device id.
     */
    public static void phone() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4068");
        }
    }

    @Test
    public void start() throws Exception {
        phone();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activities.push(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());
        settle();
        show();
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) {
                continue;
            }
            Activity top = activities.peek();
            Dialog dialog = topDialog();
            if (tap.equals("back")) {
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
            } else if (tap.startsWith("menu:")) {
                shadowOf(top).clickMenuItem(id(tap.substring(5)));
            } else {
                (dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView())
                        .findViewById(id(tap)).performClick();
            }
            System.out.println("Tapped " + tap);
            settle();
            show();
        }
    }

    /** The dialog that shows over the top activity, if any. */
    private Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == activities.peek() ? dialog : null;
    }

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs about 5 s of the app's time (with real time for network replies), as Android would. */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            ShadowActivity.IntentForResult started = shadowOf(activities.peek()).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                activities.push(Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup().get());
            } else if (activities.size() > 1 && activities.peek().isFinishing()) {
                Activity finished = activities.pop();
                shadowOf(activities.peek()).receiveResult(new Intent().setComponent(finished.getComponentName()),
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        }
    }

    private void show() throws Exception {
        Activity top = activities.peek();
        Dialog dialog = topDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
        File file = new File("target/start-" + screen++ + ".png");
        View whole = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(whole.getWidth(), whole.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        whole.draw(canvas);
        if (root != whole) {
            canvas.drawColor(0x99000000);
            canvas.translate((whole.getWidth() - root.getWidth()) / 2f, (whole.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + top.getClass().getSimpleName() + (root != whole ? " with a dialog" : "") + ":");
        print(root);
        System.out.println("Saved " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
