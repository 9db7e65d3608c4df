package com.ralteno.host;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.fresco.FrescoModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of Fresco in React Native's FrescoModule: its default config with
 * Fresco's native code (Android .so files) off.
 */
@Implements(value = FrescoModule.class, isInAndroidSdk = false)
public class ShadowFrescoModule {
    @Implementation
    protected static ImagePipelineConfig getDefaultConfig(final ReactContext context) {
        return FrescoModule.getDefaultConfigBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }
}
