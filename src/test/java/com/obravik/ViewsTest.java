/*
 * Checks the app's small views and dialogs on a MainActivity that Host starts for each test.
 * EditTextWithClear must show a right-hand clear icon only while it holds text and clear itself on
 * a release over that icon. AppView must show an app's name and open its store page on a click.
 * LoadingDialog must show and hide, and MyDialog must open at the bottom.
 */
package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;
import com.obravik.app.AppView;
import com.obravik.app.LoadingDialog;
import com.obravik.app.MainActivity;
import com.obravik.app.R;
import com.obravik.model.AppModel;
import com.obravik.view.EditTextWithClear;
import com.obravik.view.MyDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own freshly started
     * activity.
     */
    private final MainActivity activity = Host.startMain();

    /**
     * Sends only a finger-up at x and y 50, the middle of the 100-pixel-high layout used below,
     * since the clear icon is tested on release.
     */
    private static void release(EditTextWithClear edit, float x) {
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void editTextWithClearShowsItsIconOnceTypedAndAReleaseOverTheIconEmptiesIt() {
        EditTextWithClear edit = new EditTextWithClear(activity);
        // A 400 by 100 size is needed so that x 20 lands on the text and x 395 on the icon at the
        // right edge.
        edit.layout(0, 0, 400, 100);
        // Index 2 of the compound drawables is the right-hand one, which must stay null while the
        // text is empty.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("music");
        assertNotNull(edit.getCompoundDrawables()[2]);
        release(edit, 20);
        assertEquals("music", edit.getText().toString());
        // A release 5 pixels from the right edge hits the icon, which clears the text and, with it
        // empty, removes the icon again.
        release(edit, 395);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void appViewShowsTheAppAndAClickOpensItsStorePage() {
        AppView view = new AppView(activity);
        view.setData(new AppModel("Other app", "", "com.example.other"));
        assertEquals("Other app", ((TextView) view.findViewById(R.id.tvName)).getText().toString());
        view.performClick();
        // The store link is built from the package name, the third AppModel argument.
        assertEquals("market://details?id=com.example.other", Host.startedUri());
    }

    @Test
    public void theLoadingDialogShowsAndHidesAndMyDialogOpensAtTheBottom() {
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());
        loading.hide();
        assertFalse(loading.isShowing());

        MyDialog dialog = new MyDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // MyDialog must set its window gravity to the bottom by the time it is shown.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
    }
}
