package com.ralteno.host;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.fresco.FrescoModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Fresco's native half in React Native's FrescoModule: its config, native code off. */
@Implements(value = FrescoModule.class, isInAndroidSdk = false)
public class ShadowFrescoModule {
    @Implementation
    protected static ImagePipelineConfig getDefaultConfig(final ReactContext context) {
        // Unlike FrescoModule's plain default builder, memory chunks are Java buffers and images
        // are transcoded in Java.
        return FrescoModule.getDefaultConfigBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }
}
