/*
 * Launches the app under Robolectric with an accelerometer and the billing service bound, then
 * walks from screen to screen, printing each activity's title and its visible widgets that carry
 * text, a check state or progress. The loop follows activities through Host: a finishing activity
 * is handing off, perhaps after work on another thread, so the loop waits for its successor to
 * start. Otherwise it takes whatever was started already, and it stops when nothing was.
 */
package com.obravik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app with Robolectric as the phone (mvn -B test -Dtest=AppStart) and prints each screen it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Both are in place before launch, so the first screens find them when they are created.
        Host.addAccelerometer();
        Host.bindBillingStandIn();
        Activity activity = Host.launch();
        while (activity != null) {
            print(activity);
            activity = activity.isFinishing() ? Host.awaitNext() : Host.next();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Returning here also skips the children, so a hidden container hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String line = view.getClass().getSimpleName();
        // Check boxes, switches and progress bars are printed even without text, and other views
        // only with non-empty text. Containers are walked at the same indent, so the output is a
        // flat list.
        boolean shown = view instanceof CompoundButton || view instanceof ProgressBar;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
            shown = true;
        }
        if (view instanceof CompoundButton) line += " checked=" + ((CompoundButton) view).isChecked();
        if (view instanceof ProgressBar) line += " progress=" + ((ProgressBar) view).getProgress();
        if (shown) System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
