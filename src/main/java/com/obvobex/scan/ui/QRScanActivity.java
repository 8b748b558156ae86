/*
 * Shows a camera scan screen that turns on only after the camera permission is granted, and closes
 * itself after the first decoded code. onResume asks for the permission each time unless the
 * refusal dialog is showing. A grant makes the scan view visible and resumes it, and onPause
 * always hides and pauses it again. A decode passes the key from the launching intent and the
 * result text to QDooScan.handle, then finishes. The flash button toggles the CameraManager
 * singleton and redraws its icon from the state that singleton reports.
 */
package com.obvobex.scan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.obvobex.core.support.AlertDialogCompat;
import com.obvobex.core.ui.BaseActivity;
import com.obvobex.core.utils.PermissionUtil;
import com.obvobex.scan.QDooScan;
import com.obvobex.scan.R;
import com.obvobex.scan.core.camera.CameraManager;
import com.obvobex.scan.core.view.DecodeScanView;

import java.util.List;

public class QRScanActivity extends BaseActivity {
    /**
     * Request key from the launching intent, passed unchanged to QDooScan.handle with each decode;
     * getStringExtra replaces the empty default with null when the extra is absent.
     */
    private String mKey = "";
    private DecodeScanView mScanView;
    /**
     * True only while the permission refusal dialog is showing; onResume returns early then, so no
     * new request is issued on top of the dialog.
     */
    private boolean mDialog = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mKey = getIntent().getStringExtra("SCAN_REQUEST_KEY");
        setImmersiveScreen(true);
        setHideNavigationBar(true);
        setContentView(R.layout.qdoo_qrcode_scan_activity);
        mScanView = findViewById(R.id.qdoo_qrcode_scan_view);
        mScanView.setWithoutStatusBar(false);
        // Kept hidden until the permission is granted in onResume.
        mScanView.setVisibility(View.GONE);
        mScanView.setOnDecodeScanListener(new DecodeScanView.OnDecodeScanListener() {
            @Override
            public boolean handleDecode(Result result, Bitmap bitmap) {
                QDooScan.handle(QRScanActivity.this, mKey, result.getText());
                finish();
                return true;
            }
        });
        findViewById(R.id.qdoo_qrcode_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.qdoo_qrcode_scan_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CameraManager.get().isEnableFlash()) {
                    CameraManager.get().disableFlash();
                } else {
                    CameraManager.get().enableFlash();
                }
                // The icon is chosen from isEnableFlash after the toggle, not from the branch
                // taken, so it shows whatever state the camera actually ends up in.
                ImageView flashView = findViewById(R.id.qdoo_qrcode_scan_flash);
                if (CameraManager.get().isEnableFlash()) {
                    flashView.setImageResource(R.mipmap.qdoo_qrcode_ic_flash_on);
                } else {
                    flashView.setImageResource(R.mipmap.qdoo_qrcode_ic_flash_off);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDialog) {
            return;
        }
        PermissionUtil.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, new PermissionUtil.OnPermissionListener() {
            @Override
            public void gotPermissions(Activity activity) {
                mScanView.setVisibility(View.VISIBLE);
                mScanView.onResume(QRScanActivity.this);
            }

            @Override
            public void rejectPermissions(Activity activity, List<String> deniedPermissions, boolean never) {
                // When the listener reports never, the activity closes without asking again;
                // otherwise the dialog lets the user cancel, which finishes, or go on to
                // PermissionUtil.gotoPermission.
                if (never) {
                    finish();
                } else {
                    mDialog = true;
                    AlertDialogCompat.newBuilder(activity)
                            .setMessage(R.string.qdoo_qrcode_permission_tips)
                            .setNegativeButton(R.string.qdoo_qrcode_permission_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog = false;
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setPositiveButton(R.string.qdoo_qrcode_permission_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cleared before leaving, so the next onResume requests the
                                    // permission again and can show the scanner once it is
                                    // granted.
                                    mDialog = false;
                                    dialog.dismiss();
                                    PermissionUtil.gotoPermission(QRScanActivity.this);
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden and paused on every pause, so the scanner runs only between a granted onResume
        // and the next onPause.
        mScanView.setVisibility(View.GONE);
        mScanView.onPause(this);
    }

    @Override
    protected void onDestroy() {
        mScanView.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtil, which issued the request in onResume.
        PermissionUtil.handleResult(this, requestCode, permissions, grantResults);
    }
}
