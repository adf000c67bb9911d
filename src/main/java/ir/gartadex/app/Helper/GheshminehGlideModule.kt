/*
 * Annotated AppGlideModule that lets Glide's annotation processor generate the app's Glide API.
 */
package ir.gartadex.app.Helper

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
public class GheshminehGlideModule : AppGlideModule()
