/*
 * Builds a Fresco ImagePipelineConfig from the context with downsampling turned on, so large
 * sources can be decoded at reduced size instead of full resolution. All other settings keep
 * Fresco's defaults.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco's image pipeline settings: images are downsampled to the size they are shown at.
 */
public class FrescoConfigFactory {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}
