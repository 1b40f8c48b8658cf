package com.selvarex.decode.utils.baserecycler

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.selvarex.decode.R

object GlideUtils {

    /**
     * Loads url (a path or an address) into imageView cut to a circle; the default head picture
     * stands in while loading and when it fails.
     */
    fun loadCircleImage(imageView: ImageView, url: String?) {
        Glide.with(imageView)
            .load(url)
            .apply(
                RequestOptions.bitmapTransform(CircleCrop())
                    .placeholder(R.drawable.head_def_img)
                    .error(R.drawable.head_def_img)
            )
            .into(imageView)
    }
}
