/*
 * Tests the save dialog's flow and the dismiss guard that MyPopupWindow and DialogWindow share.
 * The save dialog shows as a full-width bottom sheet, and save swaps its options for a centred
 * progress prompt. resultPrompt then shows the outcome and closes the dialog 1000 ms later. Both
 * windows send a dismiss to their listener and stay open until setDisMissAble(true) allows one
 * real close. A real popup close also resets the activity's requested orientation from the
 * helper's screen type.
 */
package com.dh.social.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dh.social.R;
import com.dh.social.SocialTestSupport;
import com.dh.social.SolroLixSocialhelper;
import com.dh.social.constant.ScreenType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 14 and 15: the save dialog and the dismiss guard of the community's windows. */
@RunWith(RobolectricTestRunner.class)
public class SocialDialogsTest {
    /**
     * A plain Activity, built fresh before each test.
     */
    private Activity activity;
    /**
     * Listener callbacks in the order they fired, as "save" or "cancel".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetSdk() {
        // getHelper keeps its helper in a static field, so the screen type set in one test would
        // otherwise leak into the next.
        SocialTestSupport.reset();
    }

    @Test
    public void saveShowsProgressThenResultAndCloses() {
        BottomButtonDialog dialog = saveDialog();
        dialog.show();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width);
        // The save prompt stays hidden until save is pressed.
        assertEquals(View.GONE, dialog.findViewById(R.id.prompt_ll).getVisibility());

        dialog.findViewById(R.id.save_tv).performClick();
        // Save calls the listener exactly once.
        assertEquals(Collections.singletonList("save"), calls);
        assertEquals(View.GONE, dialog.findViewById(R.id.options_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.prompt_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.save_pb).getVisibility());
        // While saving, the window moves from the bottom to the centre.
        assertEquals(Gravity.CENTER, dialog.getWindow().getAttributes().gravity);

        dialog.resultPrompt(true);
        TextView result = dialog.findViewById(R.id.saveResult_tv);
        assertEquals(activity.getString(R.string.dh_social_save_succeed), result.getText().toString());
        assertEquals(View.VISIBLE, result.getVisibility());
        // A result replaces the progress bar with the result text.
        assertEquals(View.GONE, dialog.findViewById(R.id.save_pb).getVisibility());
        // 999 ms after a result the dialog is still up, and 1 ms more closes it, so the close
        // delay is exactly 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedResultCancelAndBack() {
        BottomButtonDialog failed = saveDialog();
        failed.show();
        // False selects the failure string; the listener is not called, so calls stays empty.
        failed.resultPrompt(false);
        assertEquals(activity.getString(R.string.dh_social_save_failed),
                ((TextView) failed.findViewById(R.id.saveResult_tv)).getText().toString());

        BottomButtonDialog cancelled = saveDialog();
        cancelled.show();
        cancelled.onBackPressed();
        // By default back does not close the save dialog.
        assertTrue(cancelled.isShowing());
        cancelled.findViewById(R.id.cancel_tv).performClick();
        // Only "cancel" appears, because no dialog in this test pressed save.
        assertEquals(Arrays.asList("cancel"), calls);
        assertFalse(cancelled.isShowing());

        BottomButtonDialog cancelable = saveDialog();
        // Turning cancelable on lets back close the dialog.
        cancelable.isCancelable(true);
        cancelable.show();
        cancelable.onBackPressed();
        assertFalse(cancelable.isShowing());
    }

    @Test
    public void popupDismissGoesToCallbackUntilAllowedOnce() {
        // A one-element array, so the lambda can count calls.
        int[] asked = {0};
        MyPopupWindow popup = new MyPopupWindow(activity);
        popup.setDismissListener(() -> asked[0]++);
        popup.setContentView(new View(activity));
        show(popup);
        // Dismiss while not allowed goes to the listener only and leaves the popup showing.
        popup.dismiss();
        assertEquals(1, asked[0]);
        assertTrue(popup.isShowing());

        // Portrait screen type, which a real close maps to an unspecified orientation.
        SolroLixSocialhelper.getHelper(activity).setScreenType(ScreenType.portrait);
        popup.setDisMissAble(true);
        // The allowed dismiss closes the popup without calling the listener.
        popup.dismiss();
        assertFalse(popup.isShowing());
        assertEquals(1, asked[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        show(popup);
        // The permission is spent by one close: the next dismiss is guarded again and counts as
        // the second call.
        popup.dismiss();
        assertEquals(2, asked[0]);
        assertTrue(popup.isShowing());

        // A landscape community gets landscape back when its window really closes.
        SolroLixSocialhelper.getHelper(activity).setScreenType(ScreenType.landscape);
        // Allowing again with a landscape screen type makes the real close request sensor
        // landscape.
        popup.setDisMissAble(true);
        popup.dismiss();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void dialogDismissGoesToCallbackUntilAllowedOnce() {
        int[] asked = {0};
        DialogWindow dialog = new DialogWindow(activity);
        dialog.setDismissListener(() -> asked[0]++);
        dialog.show();
        // DialogWindow guards dismiss the same way: the listener is called once and the dialog
        // stays shown.
        dialog.dismiss();
        assertEquals(1, asked[0]);
        assertTrue(dialog.isShowing());

        dialog.setDisMissAble(true);
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        // The permission is used up here too, so after showing again the next dismiss is sent to
        // the listener.
        dialog.show();
        dialog.dismiss();
        assertEquals(2, asked[0]);
        assertTrue(dialog.isShowing());
    }

    private BottomButtonDialog saveDialog() {
        // A save dialog whose listener only records which button was pressed.
        return new BottomButtonDialog(activity, new BottomButtonDialog.MyDialogListener() {
            @Override
            public void save() {
                calls.add("save");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        });
    }

    private void show(MyPopupWindow popup) {
        // Shown in the centre of the activity's decor view, so the popup has a window to close.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
