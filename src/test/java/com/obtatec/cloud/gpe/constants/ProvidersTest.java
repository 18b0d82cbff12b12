/*
 * Checks which installed packages Providers.isPushApp accepts, using packages registered with
 * Robolectric's package manager. Only another package that requests the receive permission counts.
 * A package without it, a package never installed, the test's own package and an empty name are
 * all refused.
 */
package com.obtatec.cloud.gpe.constants;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    private static void install(Application app, String packagename, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packagename;
        info.requestedPermissions = permissions;
        // The flags array must match the permissions array in length, and each flag marks its
        // permission as granted, so the check sees a granted request.
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void pushAppsAreOtherPackagesThatRequestTheReceivePermission() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.push", "android.permission.INTERNET", Providers.PERMISSION_RECEIVE);
        install(app, "com.plain", "android.permission.INTERNET");
        // The own package requests the permission too, yet the assertion below still expects it to
        // be refused as a push app.
        install(app, app.getPackageName(), Providers.PERMISSION_RECEIVE);

        assertTrue(Providers.isPushApp(app, "com.push"));
        assertFalse(Providers.isPushApp(app, "com.plain"));
        assertFalse(Providers.isPushApp(app, "com.none"));
        assertFalse(Providers.isPushApp(app, app.getPackageName()));
        assertFalse(Providers.isPushApp(app, ""));
    }
}
