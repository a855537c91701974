/*
 * Checks for and requests the write-external-storage permission for MainActivity, then sends the
 * outcome to its granted, denied or never-ask-again callbacks. requestStoragePermission either
 * reports success at once or asks the system with request code 0. onStoragePermissionResult is
 * called from MainActivity.onRequestPermissionsResult and handles only that request code.
 */
package com.zentadex.xmgjj.personal;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permission.util.PermissionUtil;

final class StoragePermissionHelper {

  private static final String[] storagePermissions = {
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  static void requestStoragePermission(MainActivity mainActivity) {
    if (PermissionUtil.hasSelfPermissions(mainActivity, storagePermissions)) {
      mainActivity.onStoragePermissionGranted();
    } else {
      ActivityCompat.requestPermissions(mainActivity, storagePermissions, 0);
    }
  }

  static void onStoragePermissionResult(MainActivity mainActivity, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
        // Below target SDK 23 the actual permission state decides instead of the result array, and
        // a missing permission counts as denied.
        if (PermissionUtil.getTargetSdkVersion(mainActivity) < 23) {
          if (!PermissionUtil.hasSelfPermissions(mainActivity, storagePermissions)) {
            mainActivity.onStoragePermissionDenied();
            return;
          }
        }

        if (PermissionUtil.allGranted(grantResults)) {
          mainActivity.onStoragePermissionGranted();
        } else {
          // A refusal with no rationale left to show is treated as never-ask-again.
          if (!PermissionUtil.shouldShowRationale(mainActivity, storagePermissions)) {
            mainActivity.onStoragePermissionNeverAskAgain();
          } else {
            mainActivity.onStoragePermissionDenied();
          }
        }

        return;
      default:
        return;
    }
  }
}
