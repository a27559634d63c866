package com.belleria.alrmchck;

import android.app.Application;

public class InstalledSourceCheck extends Application {

    // Ads show only when the app was installed from the Play Store
    public static boolean showAds;

    @Override
    public void onCreate() {
        super.onCreate();
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // The installer name is null for an unknown or sideloaded install. Calling equals on the
        // literal keeps that null from throwing and leaves showAds false.
        showAds = "com.android.vending".equals(installer);
    }
}
