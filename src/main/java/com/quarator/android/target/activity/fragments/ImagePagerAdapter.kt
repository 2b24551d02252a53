/*
 * Shows one image per URL as a ViewPager page. Each page is an ImageView built when the pager asks
 * for it, and Picasso fills it in, showing a placeholder drawable until the image loads.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.quarator.android.target.R
import com.squareup.picasso.Picasso

class ImagePagerAdapter(private val imageUrls: List<String>) : PagerAdapter() {
    override fun getCount(): Int = imageUrls.size

    /**
     * The key that instantiateItem returns is the ImageView itself, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
        Picasso.get()
            .load(imageUrls[position])
            .placeholder(R.drawable.target_step)
            .into(imageView)
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
