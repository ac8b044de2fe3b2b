/*
 * Base for the Robolectric tests: it runs the real application through its own intents and keeps
 * one ActivityController per live activity, so later steps can rotate, leave or return to that
 * exact instance. start registers every activity it builds, and follow, recreate, returnTo, upTo
 * and leaveAppAndReturnTo all read or update that map, so activities must come from start for
 * those helpers to find them. The main looper is paused, so nothing the app posts runs until idle
 * or idleFor is called, which is why the click helpers idle afterwards.
 */
package com.nornerio.android.icnh.simulado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.nornerio.android.icnh.simulado.model.Pergunta;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app as Android joins it: the real App, activities started from the intents the app
 * itself sends.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * The Application Robolectric builds from the manifest; preferences and package lookups below
     * all go through it.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keyed by activity instance; an entry lives from start until recreate replaces it or returnTo
     * or upTo removes it.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /**
     * Runs after every test, so the static Firebase and billing state does not carry into the next
     * test in the same JVM.
     */
    @After
    public void resetOutsideState() {
        FirebaseApp.clearInstancesForTest();
        BillingClient.resetForTest();
    }

    /** Starts the manifest's providers (Firebase, process lifecycle), as Android does at start. */
    protected void startProviders() {
        // Acquiring a client for an authority makes Robolectric create that provider and run its
        // onCreate; the client is closed at once, since only that start-up step is wanted.
        for (String authority : new String[]{"firebaseinitprovider", "androidx-startup"}) {
            context.getContentResolver().acquireContentProviderClient(context.getPackageName() + "." + authority).close();
        }
    }

    /** Sets IsAdsOn as the remove-ads screen stores it. */
    protected void setAdsOn(boolean adsOn) {
        // commit writes synchronously, so the flag is stored before any activity started
        // afterwards reads it.
        context.getSharedPreferences("MySimuladoPrefs", Context.MODE_PRIVATE).edit().putBoolean("IsAdsOn", adsOn).commit();
    }

    /** The app's launcher activity, started from the manifest's launch intent. */
    protected Activity launch() {
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume, so every started activity stays resumed until a
            // helper below moves it.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the activity that from started last, or fails when it started none. */
    protected <T extends Activity> T follow(Activity from) {
        idle();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(next);
    }

    /** Recreates the activity as a rotation does and returns the new instance. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        controller.recreate();
        // After recreate the controller holds a new instance, so it is stored again under that key
        // and the old instance is no longer tracked.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Leaves from (finished, as navigateUpTo or back finish it on a device; Robolectric keeps no
     * task) and brings back to, which was below it.
     */
    protected <T extends Activity> T returnTo(Activity from, T to) {
        controllers.remove(from).pause().stop().destroy();
        // to was never paused when from started, since Robolectric does not cover it, so it is
        // paused and stopped here before restarting, giving it the callbacks of a return on a
        // device.
        controllers.get(to).pause().stop().restart().start().resume();
        idle();
        return to;
    }

    /**
     * What navigateUpTo does on a device for a parent of standard launch mode: from finishes and a
     * new parent opens. Robolectric keeps no task, so the test does both.
     */
    protected <T extends Activity> T upTo(Activity from, Class<T> parent) {
        controllers.remove(from).pause().stop().destroy();
        return start(new Intent(context, parent));
    }

    /** Stops every activity, as leaving the app does, then brings top back. */
    protected void leaveAppAndReturnTo(Activity top) {
        for (ActivityController<?> controller : controllers.values()) {
            // Every tracked activity is stopped, but only top is brought back; the rest stay
            // stopped.
            controller.pause().stop();
        }
        idleFor(1000);
        controllers.get(top).restart().start().resume();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected MainActivity openMain() {
        return follow(launch());
    }

    protected void selectMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The row at position, after laying out the list. */
    protected View row(RecyclerView list, int position) {
        // Exact 1080 by 4000 pixel specs make the list bind rows without a window; only positions
        // whose rows fit in that height get a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /** Taps the answer button of the letter, on the question the screen shows. */
    protected void answer(SimuladoBase screen, String letter) {
        RadioGroup group = screen.findViewById(R.id.radioGroup);
        String text = textOf(current(screen), letter);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Buttons are matched by a tag holding the option's text, not by position, so this
            // works whatever order the options are laid out in.
            if (group.getChildAt(i) instanceof RadioButton && text.equals(group.getChildAt(i).getTag())) {
                group.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button for " + letter);
    }

    protected Pergunta current(SimuladoBase screen) {
        return screen.simulado.getSimulado().get(screen.index.get());
    }

    protected static String wrongLetter(Pergunta pergunta) {
        // Any answer but A gives A, and A gives B, so the result always differs from the correct
        // letter; for C this returns A.
        return pergunta.getResposta().equals("A") ? "B" : "A";
    }

    protected static String textOf(Pergunta pergunta, String letter) {
        Map<String, String> textos = new HashMap<>();
        textos.put("A", pergunta.getRespostas().getA());
        textos.put("B", pergunta.getRespostas().getB());
        textos.put("C", pergunta.getRespostas().getC());
        textos.put("D", pergunta.getRespostas().getD());
        // A letter outside A to D gives null.
        return textos.get(letter);
    }
}
