/*
 * Empty AppGlideModule subclass that registers the app with Glide's generated API.
 */
package com.ixtebex.englishkid;

import com.bumptech.glide.module.AppGlideModule;

public final class MyGlideApp extends AppGlideModule {
}
