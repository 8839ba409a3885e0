package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

// Opens this app's page in the system settings, where the user grants its permissions.
public class PermissionPageUtils {
    private final Activity mContext;

    public PermissionPageUtils(Activity context) {
        mContext = context;
    }

    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(intent);
    }
}
