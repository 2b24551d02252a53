/*
 * Binds one product listing tile: title, prices, badge, rating, favourite button and a swipeable
 * image pager. bindProduct first clears what the previous product may have left behind, then fills
 * every view, so a tile can be rebound to another product. The chosen image page is stored on the
 * PLPProduct itself, so rebinding the same product restores that page. Taps on the tile or on any
 * image page report the product to ProductSelectionListener, and swipes are logged through
 * EventTracker.
 */
package com.quarator.android.target.views

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.BadgeType
import com.quarator.android.target.domain.BadgeType.COMING_SOON
import com.quarator.android.target.domain.BadgeType.DEAL
import com.quarator.android.target.domain.BadgeType.IN_STORE_ONLY
import com.quarator.android.target.domain.BadgeType.ONLINE_ONLY
import com.quarator.android.target.domain.PLPProduct
import com.quarator.android.target.support.ProductMapper
import com.quarator.android.target.support.RemoteConfigUtil
import com.squareup.picasso.Picasso

class ProductTileView : LinearLayout {

    /**
     * Both view-type functions return layoutVariant. It starts at 1 and can only be changed inside
     * this class.
     */
    companion object {
        var layoutVariant: Int = 1
            private set
        fun getViewType() = layoutVariant
        fun fullWidthViewType() = layoutVariant
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_widget_product, this, true)
    }

    /**
     * Without this, a rebound tile would keep the earlier product's was-price text, because that
     * view is written only when a was-price exists. The pager would also keep the page listener
     * added for the earlier product.
     */
    private fun resetViews() {
        findViewById<TextView>(R.id.txt_display_was_price_plp_product).setText("")
        findViewById<TextView>(R.id.txt_badge_plp_product).setText("")

        findViewById<ViewPager>(R.id.view_pager_images).clearOnPageChangeListeners()
    }

    /**
     * Any BadgeType not listed here gets the default text colour, paired with the empty label from
     * badgeLabel.
     */
    private fun badgeColorRes(type: BadgeType): Int = when (type) {
        COMING_SOON -> R.color.colorRemove
        IN_STORE_ONLY -> R.color.tertiary
        DEAL,
        ONLINE_ONLY -> R.color.redAccent
        else -> R.color.textColor
    }

    private fun badgeLabel(type: BadgeType): String = when (type) {
        IN_STORE_ONLY -> "In store only"
        COMING_SOON -> "Coming soon"
        DEAL -> "Deal"
        ONLINE_ONLY -> "Online only"
        else -> ""
    }

    fun bindProduct(product: PLPProduct, lifecycleOwner: LifecycleOwner, listener: ProductSelectionListener?) {
        resetViews()

        setOnClickListener(ProductClickHandler(listener, product))

        findViewById<TextView>(R.id.txt_title_plp_product).setText(Html.fromHtml(product.name))
        findViewById<TextView>(R.id.txt_display_price_plp_product)
            .setText(ProductMapper.formatPrice(product.formattedPrice ?: ""))
        findViewById<TextView>(R.id.txt_badge_plp_product).setText(badgeLabel(product.badge()))
        findViewById<TextView>(R.id.txt_badge_plp_product).setTextColor(resources.getColor(badgeColorRes(product.badge())))

        // When a was-price exists, it is shown as "Was " plus its value and the current price
        // turns red. Otherwise the price uses the normal text colour.
        if (product.formattedWasPrice != null) {
            findViewById<TextView>(R.id.txt_display_was_price_plp_product).text = "Was ${product.formattedWasPrice}"
            findViewById<TextView>(R.id.txt_display_price_plp_product)
                .setTextColor(resources.getColor(R.color.redAccent))
        } else {
            findViewById<TextView>(R.id.txt_display_price_plp_product)
                .setTextColor(resources.getColor(R.color.textColor))
        }

        // INVISIBLE, unlike GONE, keeps the rating bar's space, so tiles with and without ratings
        // lay out alike.
        if (product.averageRating != null) {
            findViewById<RatingBar>(R.id.rating_plp_product).visibility = View.VISIBLE
            findViewById<RatingBar>(R.id.rating_plp_product).rating = product.averageRating.toFloat()
        } else {
            findViewById<RatingBar>(R.id.rating_plp_product).visibility = View.INVISIBLE
        }

        product.baseProductCode?.let {
            with(findViewById<FavouriteButton>(R.id.btn_favourite)) {
                setup(
                    product.name,
                    null,
                    it,
                    lifecycleOwner
                )
            }
        }

        val imageUrls = product.imageUrls
        // Several pages only when the URL list is non-empty and the remote flag is on. Otherwise a
        // single page with the primary image, or no page without one.
        if (!imageUrls.isNullOrEmpty() && RemoteConfigUtil.getInstance().isImageCarouselPlpEnabled()) {
            findViewById<ViewPager>(R.id.view_pager_images).adapter =
                ProductImagePagerAdapter(imageUrls, listener, product)
        } else {
            // listOfNotNull returns an empty list when there is no primary image, which leaves the
            // pager with zero pages.
            findViewById<ViewPager>(R.id.view_pager_images).adapter =
                ProductImagePagerAdapter(listOfNotNull(product.primaryImageUrl), listener, product)
        }

        // Restores the page saved by onPageSelected. The listener is added only afterwards, so
        // this restore does not trigger it.
        findViewById<ViewPager>(R.id.view_pager_images).setCurrentItem(product.selectedImageUrlPosition)
        findViewById<ViewPager>(R.id.view_pager_images).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                // SETTLING starts when a swipe is released, so the event is sent once per release
                // rather than on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    EventTracker.trackEvent(
                        context, "Product Listing_Item Swipe", "ProductList",
                        "Product Name", product.name,
                        "Base Product Code", product.baseProductCode,
                        "Product Code", product.code
                    )
                }
            }

            override fun onPageSelected(position: Int) {
                // For example, swiping to the third image stores 2, and a later rebind calls
                // setCurrentItem(2).
                product.selectedImageUrlPosition = position
                findViewById<ViewPager>(R.id.view_pager_images).setCurrentItem(position)
            }
        })
    }

    /**
     * Each page is an ImageView created on demand that also serves as its own page key.
     * isViewFromObject matches against that key, and destroyItem removes it.
     */
    class ProductImagePagerAdapter(
        private val imageUrls: List<String>,
        private val listener: ProductSelectionListener?,
        private val product: PLPProduct
    ) : androidx.viewpager.widget.PagerAdapter() {

        override fun getCount(): Int = imageUrls.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.getContext())
            Picasso.get()
                .load(imageUrls[position])
                .placeholder(R.drawable.image_placeholder)
                .into(imageView)

            // Tapping an image reports the same product as tapping the tile itself.
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onProductSelected(product)
                }
            })

            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
    }

    interface ProductSelectionListener {
        fun onProductSelected(product: PLPProduct)
    }
}
