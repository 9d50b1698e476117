package io.japp.jaltarel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric plays the Android host that loads this app. Run with
 * mvn test -Dtest=AppHost [-Dactivity=CLASS] [-Dtype="/gpt ..."] [-Dbackend.url=URL]
 * It starts MainActivity (or CLASS) as the launcher would, prints the texts on screen and saves
 * target/screen-NAME.png; with -Dtype it connects DraftAccessibilityService, delivers the text as
 * typed into an EditText and prints each text the field is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // -Dtype switches to typing and skips the screen capture.
        String typed = System.getProperty("type");
        if (typed != null) {
            type(typed);
            return;
        }
        // Needs a fully qualified name; asSubclass throws ClassCastException for a class that is
        // not an Activity.
        Class<?> screen = Class.forName(System.getProperty("activity", MainActivity.class.getName()));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), screen);
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
        // Runs posted work so layout and dialogs settle before drawing.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a width or height of zero, so the decor view must be laid out by
        // now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> windows = new ArrayList<>(List.of(root));
        // Dialogs draw after the activity, on the same canvas, so they land on top. Hidden ones
        // are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) windows.add(dialog.getWindow().getDecorView());
        }
        for (View window : windows) {
            printTexts(window);
            window.draw(canvas);
        }
        // Relative to the working directory; target must exist or FileOutputStream throws.
        File png = new File("target/screen-" + screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /** Connects the service, types the text into an EditText and answers each text the field is given. */
    public static List<CharSequence> type(String text) throws InterruptedException {
        DraftAccessibilityService service = Robolectric.setupService(DraftAccessibilityService.class);
        // setupService only creates the service; the connect callback is called by hand.
        service.onServiceConnected();
        List<CharSequence> texts = new ArrayList<>();
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName("android.widget.EditText");
        node.setText(text);
        // Returning true reports success to the service, and each text given is kept in order.
        shadowOf(node).setOnPerformActionListener((action, arguments) -> {
            CharSequence given = arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE);
            System.out.println("field: " + given);
            texts.add(given);
            return true;
        });
        // The event's source is the node, so the service reads the typed text from it.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
        event.setClassName("android.widget.EditText");
        shadowOf(event).setSourceNode(node);
        System.out.println("typed: " + text);
        service.onAccessibilityEvent(event);
        Job job = JobKt.getJob(service.getScope().getCoroutineContext());
        // Done when no child job of the service's scope is active, or after the deadline.
        idleUntil(() -> !SequencesKt.any(job.getChildren(), Job::isActive));
        return texts;
    }

    /** Runs the main looper, where work from other threads lands, until done or a minute passes. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 60_000 ms is one minute.
        long deadline = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(getMainLooper()).idle();
            // The sleep lets background threads post to the main looper between idles.
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
        // Runs whatever the last child posted.
        shadowOf(getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        // Views that are GONE or INVISIBLE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
