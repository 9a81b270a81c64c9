package com.alvilix.moreapps;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor write GlideApp for the More Apps icons.
 */
@GlideModule
public final class MoreAppsGlideModule extends AppGlideModule {
}
