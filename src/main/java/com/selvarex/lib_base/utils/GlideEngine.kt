/*
 * Implements PictureSelector's ImageEngine with Glide, and createGlideEngine hands out one shared
 * instance. Plain and GIF pictures go straight into the ImageView. Grid cells are sized to 200×200
 * and center-cropped, and folder covers to 180×180 with rounded corners. Both preview overloads go
 * through loadPreview, which loads a bitmap and tells the optional callback to show loading when
 * the load starts and to hide it on success or failure. The long-image view is never used.
 */
package com.selvarex.lib_base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private var instance: GlideEngine? = null

        fun createGlideEngine(): GlideEngine {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from each making an instance.
            return instance ?: synchronized(this) {
                instance ?: GlideEngine().also { instance = it }
            }
        }
    }

    /**
     * A plain picture.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .into(imageView)
    }

    /**
     * The preview, shown in imageView; callback hears when the loading starts and ends.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        loadPreview(context, url, imageView, callback)
    }

    @Deprecated("Deprecated in ImageEngine")
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?
    ) {
        loadPreview(context, url, imageView, null)
    }

    /**
     * A folder's cover: small, cropped, with rounded corners.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(
                RequestOptions()
                    .override(180, 180)
                    .transform(CenterCrop(), RoundedCorners(8))
            )
            .into(imageView)
    }

    override fun loadAsGifImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .asGif()
            .load(url)
            .into(imageView)
    }

    /**
     * A cell of the picture grid.
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .apply(
                RequestOptions()
                    .override(200, 200)
                    .centerCrop()
            )
            .into(imageView)
    }

    private fun loadPreview(context: Context, url: String, imageView: ImageView, callback: OnImageCompleteCallback?) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : ImageViewTarget<Bitmap>(imageView) {
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    callback?.onShowLoading()
                }

                // A failed load still hides the loading state, so the caller is not left showing
                // it.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback?.onHideLoading()
                }

                // Overriding setResource replaces ImageViewTarget's own drawing, so the bitmap is
                // set here. A null resource clears the view.
                override fun setResource(resource: Bitmap?) {
                    callback?.onHideLoading()
                    view.setImageBitmap(resource)
                }
            })
    }
}
