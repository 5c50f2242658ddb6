package com.obravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import com.obravik.app.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {
    private final CoreApplication app = Host.app();

    @Test
    public void savedObjectsComeBackFromTheirFilesAndAMissingFileGivesNull() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("next", "previous"));
        app.saveFileToInternal("list.bin", list);
        app.saveFileToExternal("number.bin", 42);
        assertEquals(list, app.getFileFromInternal("list.bin"));
        assertEquals(42, app.getFileFromExternal("number.bin"));
        assertNull(app.getFileFromInternal("missing.bin"));
        assertNull(app.getFileFromExternal("missing.bin"));
    }

    @Test
    public void copyTextNotificationAndVersion() {
        app.copyText("shake");
        assertEquals("shake", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        app.showSimpleNotification("Title", "Message", false, true);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("1.1", app.getVersionName());
    }
}
