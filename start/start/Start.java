package start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.PlayGamesActivity;
import com.google.android.gms.measurement.AppMeasurementService;
import com.google.firebase.provider.FirebaseInitProvider;
import com.obrilio.batak.BatakApplication;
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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import rankserver.RankServer;
import retrofit2.Retrofit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start, not app code: Robolectric plays the phone. It starts the rank-server stand-in,
 * then starts the app as Android does (the manifest's Application, its content providers, then the
 * MAIN/LAUNCHER activity by its launcher intent) and lets the main looper settle. The system
 * property "taps" may name, space-separated, what a person then taps: a view id ("levelGamebutton"),
 * an options-menu item ("menu:action_setting") or "back"; a tap reaches the view a finger would.
 * Activities that the app starts, by name or by an intent the phone resolves, are started, and
 * results handed back, as Android does. Each screen is saved to target/start-N.png and its texts
 * are printed.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's Application itself, named, as Robolectric would otherwise take the tests' TestBatakApplication.
@Config(qualifiers = "w360dp-h740dp-xhdpi", application = BatakApplication.class)
public class Start {
    private final Deque<Activity> activities = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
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
     * on a phone), the manifest's content providers, a device id, the manifest's install-time
     * permissions granted, analytics' own AppMeasurementService bound when the SDK binds it, and the
     * Play Games app, whose screens (the stand-in's PlayGamesActivity) take the achievements and
     * leaderboards intents.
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        Intent measurement = new Intent("com.google.android.gms.measurement.START").setClass(context, AppMeasurementService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(measurement,
                measurement.getComponent(), Robolectric.setupService(AppMeasurementService.class).onBind(measurement));
        ComponentName games = new ComponentName("com.google.android.play.games", PlayGamesActivity.class.getName());
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(games);
        if (packages.getIntentFiltersForActivity(games).isEmpty()) {
            IntentFilter filter = new IntentFilter("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
            filter.addAction("com.google.android.gms.games.VIEW_LEADERBOARDS");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(games, filter);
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
                finger((dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView())
                        .findViewById(id(tap))).performClick();
            }
            System.out.println("Tapped " + tap);
            settle();
            show();
        }
    }

    /** The last dialog shown that still shows over the top activity, if any. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == activities.peek()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view a finger on the given one taps: its clickable child when it has no listener of its own. */
    private static View finger(View view) {
        if (!view.hasOnClickListeners() && view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                if (((ViewGroup) view).getChildAt(i).isClickable()) {
                    return finger(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return view;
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
            ResolveInfo target = started == null ? null
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started.intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (target != null) {
                activities.push(Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class),
                        new Intent(started.intent).setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get());
                requests.push(started);
                System.out.println("Started " + activities.peek().getClass().getSimpleName());
            } else if (activities.size() > 1 && activities.peek().isFinishing()) {
                Activity finished = activities.pop();
                ShadowActivity.IntentForResult request = requests.pop();
                System.out.println(finished.getClass().getSimpleName() + " finished with result " + shadowOf(finished).getResultCode());
                if (request.requestCode >= 0) {
                    shadowOf(activities.peek()).receiveResult(request.intent,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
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
