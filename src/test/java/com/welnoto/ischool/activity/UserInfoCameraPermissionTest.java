/*
 * Checks that choosing the camera for an avatar first requests the CAMERA permission and that the
 * screen acts on the answer. answer taps through to the request and feeds a permission result back
 * with receiveResult. A denial must start nothing and show a warning dialog, and a grant must
 * start an image-capture intent carrying an output URI.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking an avatar photo asks Android for the camera first, and acts on the person's answer.
 */
public class UserInfoCameraPermissionTest extends StandInTest {

    @Test
    public void cameraOpensOnlyOnceThePersonAllowsIt() {
        login(WANG, WANG_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        // The denial comes first, so the later grant shows the same screen still opens the camera
        // after a refusal.
        answer(info, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(info).getNextStartedActivity());
        TextView warning = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg);
        assertEquals("调用系统相机失败，请前往设置允许应用打开相机！", warning.getText().toString());

        answer(info, PackageManager.PERMISSION_GRANTED);
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** Taps the avatar, chooses the camera, and answers Android's question for it. */
    private static void answer(UserInfoActivity info, int result) {
        // reopens ButterKnife's gate of one tap per frame
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.btn_user_avatar).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list);
        // Position 0 of the avatar dialog is the camera choice.
        choices.performItemClick(null, 0, 0);
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        // Drains the next plain started activity, so the checks after answer see only what the
        // answer itself started.
        shadowOf(info).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.CAMERA, names[0]);
        // Returns the permission names and results in the form Android uses for a permission
        // request, which the activity receives as its permission result.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }
}
