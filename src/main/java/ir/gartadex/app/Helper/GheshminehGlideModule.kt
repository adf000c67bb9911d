package ir.gartadex.app.Helper

import com.bumptech.glide.module.AppGlideModule

public class GheshminehGlideModule : AppGlideModule()
