package com.ralteno.host;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Fresco's native code loading: Fresco's initialisation with native code off. */
@Implements(value = Fresco.class, isInAndroidSdk = false)
public class ShadowFresco {
    @Implementation
    protected static void initialize(final Context context, final ImagePipelineConfig imagePipelineConfig) {
        Fresco.initialize(context, imagePipelineConfig, null, false);
    }
}
