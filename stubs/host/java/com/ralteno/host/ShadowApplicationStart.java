package com.ralteno.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for Android creating the manifest's content providers as the app starts, on a host
 * without Play services' advertising-ID service.
 */
@Implements(Application.class)
public class ShadowApplicationStart extends ShadowApplication {
    @RealObject
    private Application mApplication;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void onCreate() throws Exception {
        declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        final PackageInfo info = mApplication.getPackageManager()
                .getPackageInfo(mApplication.getPackageName(), PackageManager.GET_PROVIDERS);
        for (final ProviderInfo provider : info.providers) {
            // Providers are made here, when Application.onCreate runs, rather than before it as
            // Android does, each by Robolectric under its manifest authority.
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }
}
