/*
 * Runs UAlbum.init's storage permission flow under Robolectric and checks what the init callback
 * reports. setUp prepares the media helper, builds an activity and calls init. Its callback adds
 * each boolean it gets to results. Each test then works the dialogs that init leaves open.
 * explainAndAsk checks the reason dialog and clicks through to the system request, and answer
 * sends a grant or a denial back as that request's result. Every test ends by comparing results to
 * a list of one element, so a repeated callback or a missing one fails it.
 */
package com.dh.usdk.support.upermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dh.usdk.support.ualbum.MediaStoreStandIn;
import com.dh.usdk.support.ualbum.R;
import com.dh.usdk.support.ualbum.UAlbum;
import com.dh.usdk.support.ualbum.UAlbumConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The storage permission as UAlbum.init asks for it: explained, then the system; refused, then settings. */
@RunWith(RobolectricTestRunner.class)
public class UPermissionTest {

    /**
     * This name is both granted on the shadow application and written into the result extras, so
     * the two stay the same permission.
     */
    private static final String PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;

    private Activity activity;
    /**
     * A list rather than a flag, so the final equality check also catches a callback that runs
     * twice or not at all.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before init runs, and tearDown resets its caches so one test's state does not
        // carry into the next.
        MediaStoreStandIn.register();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test reads the latest alert dialog without clicking anything first, so init is
        // expected to show the reason dialog at once. The lambda returns null because the callback
        // type needs a return value.
        new UAlbum().init(activity, new UAlbumConfig(1, 2), ok -> {
            results.add(ok);
            return null;
        });
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.resetCaches();
    }

    /** The reason dialog shows the forward strings; its ensure button goes on to the system request. */
    private ShadowActivity.IntentForResult explainAndAsk() {
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dh_album_permission_forward_title), shadowOf(reason).getTitle());
        assertEquals(activity.getString(R.string.dh_album_permission_forward_content), shadowOf(reason).getMessage());
        // No request may start before the ensure button is clicked, which proves the explanation
        // comes first.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the started request can be
        // read back on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The system's answer to the request. */
    private void answer(ShadowActivity.IntentForResult request, int grant) {
        // The result carries parallel arrays of permission names and grant codes, with one entry
        // each here.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {PERMISSION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant});
        // RESULT_OK with request.intent hands the answer to the activity as the result of the
        // request it started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void explainedThenGrantedLoadsAndAnswersTrue() throws Exception {
        ShadowActivity.IntentForResult request = explainAndAsk();
        // Granting on the shadow application as well as in the answer means a later permission
        // check also finds it granted.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        answer(request, PackageManager.PERMISSION_GRANTED);
        // The load after a grant does not finish right away, so the looper is pumped until the
        // callback has added a value.
        MediaStoreStandIn.idleUntil(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
    }

    @Test
    public void deniedShowsTheSettingsDialogAndAnswersFalse() {
        // A denial must lead to the settings dialog rather than to another request.
        answer(explainAndAsk(), PackageManager.PERMISSION_DENIED);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dh_album_permission_title), shadowOf(settings).getTitle());
        // Only checks that the message contains the app name, so the rest of the wording can
        // change.
        assertTrue(shadowOf(settings).getMessage().toString().contains(activity.getString(R.string.app_name)));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Settings opens at this app's own details page, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getDataString());
        assertEquals(List.of(false), results);
    }

    @Test
    public void refusingTheReasonAnswersFalseWithoutAsking() {
        // Refusing at the reason dialog must end the flow before any system request is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(List.of(false), results);
    }
}
