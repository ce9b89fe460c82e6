/*
 * Tests PermissionRequest and PermissionSettingsDialog under Robolectric. Permissions already held
 * are reported at once with no prompt, the guide dialog for a permission appears only once, and
 * cancelling the settings dialog still runs the caller's action. setUp starts HiUBT before each
 * test. HiUbtManager.init throws a RuntimeException when HiUBT is already set up, so the exception
 * is swallowed and the first configuration stays in force for every test.
 */
package com.cytavel.bundlelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cytavel.bundlelibrary.permission.PermissionRequest;
import com.cytavel.bundlelibrary.permission.PermissionSettingsDialog;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.UbtConfigBase;
import com.yanzhenjie.permission.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestTest {

    @Before
    public void setUp() {
        // The app starts HiUBT before any page asks for permissions (uploads are off by default).
        try {
            HiUbtManager.init(new UbtConfigBase() {
                @Override
                public Context getContext() {
                    return RuntimeEnvironment.getApplication();
                }
            });
        } catch (RuntimeException alreadyInitialized) {
            // HiUBT keeps its first configuration for the rest of the run.
        }
    }

    @Test
    public void heldPermissionsAreReportedWithoutAPrompt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting on the application's shadow makes the permission check report CAMERA as held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<String> result = new ArrayList<>();
        // A one-slot array lets the anonymous callback write a value; if the callback never runs,
        // the slot stays null and assertFalse fails when it unboxes it.
        final Boolean[] requesting = new Boolean[1];
        new PermissionRequest(activity).request(new String[]{Manifest.permission.CAMERA},
                new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                    }

                    @Override
                    public void onPermissionResult(List<String> grantedPermissions, Boolean prompted) {
                        result.addAll(grantedPermissions);
                        requesting[0] = prompted;
                    }
                });
        // Checked straight after request with no looper idling, so the result has to be delivered
        // synchronously.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), result);
        assertFalse(requesting[0]);
    }

    @Test
    public void guideDialogShowsOnceWithinTheTestDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequest request = new PermissionRequest(activity);
        // Location is not granted in this test, so the first call shows the guide dialog.
        request.requestWithGuide(new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)));
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dismiss();

        // Clears the shadow's record of shown dialogs, so getLatestDialog returns null unless a
        // new dialog appears.
        ShadowDialog.reset();
        // A second call on the same PermissionRequest within the same test shows no dialog.
        request.requestWithGuide(new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheSettingsGuideStillEndsTheRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        PermissionSettingsDialog.showPermissionSettingsDialog(activity, Arrays.asList(Manifest.permission.CAMERA), new Setting.Action() {
            @Override
            public void onAction() {
                calls.add("action");
            }
        });
        // The cast to the androidx AlertDialog is what allows getButton to reach the negative
        // button.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the click posted to the main looper before the dialog and the action are
        // checked.
        ShadowLooper.idleMainLooper();

        // The caller's action runs, so it can report the permission as still denied.
        assertEquals(Arrays.asList("action"), calls);
        assertFalse(dialog.isShowing());
    }
}
