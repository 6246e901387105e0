package com.ixtevan.bubbly.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.ixtevan.bubbly.receiver.BubblyAdmin;

/**
 * Asks the system to make BubblyAdmin a device admin, so a double tap can lock the screen, then
 * finishes whatever the answer.
 */
public class EnableAdminActivity extends Activity {

    private static final int ADMIN_REQUEST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, BubblyAdmin.class));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Allow Bubbly to lock the screen on a double tap of the bubble");
        // The answer comes back to onActivityResult below.
        startActivityForResult(intent, ADMIN_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for any request or result code. This screen only asks the question.
        finish();
    }
}
