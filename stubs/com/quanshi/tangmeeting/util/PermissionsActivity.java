// Stands in for the Quanshi TangMeeting SDK's com.quanshi.tangmeeting.util.PermissionsActivity: asks
// the platform for the permissions and answers its caller with PERMISSIONS_GRANTED (0) or
// PERMISSIONS_DENIED (1).
package com.quanshi.tangmeeting.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionsActivity extends Activity {
    private static final int PERMISSIONS_GRANTED = 0;
    private static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "com.quanshi.permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class).putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            requestPermissions(permissions, 0);
        } else {
            done(PERMISSIONS_GRANTED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                done(PERMISSIONS_DENIED);
                return;
            }
        }
        done(PERMISSIONS_GRANTED);
    }

    private void done(int result) {
        setResult(result);
        finish();
    }
}
