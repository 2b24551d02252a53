/*
 * setup binds the button to one product. It observes that product's favourite state from
 * FavouritesRepository, mirrors it into the ImageButton's selected state, and on a tap removes or
 * adds the favourite and logs the matching event. The favourited flag holds the last observed
 * value, so a tap acts on what the button shows.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.quarator.android.target.R
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.data.repo.FavouritesRepository
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Heart button of a product: shows whether the product is a favourite and toggles it in the
 * favourites repository. Its ImageButton has the id "button".
 */
class FavouriteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), KoinComponent {

    private val repository: FavouritesRepository by inject()
    private var favourited = false
    private var state: LiveData<Boolean>? = null

    init {
        inflate(context, R.layout.view_favourite_button, this)
    }

    fun setup(name: String?, productCode: String?, baseProductCode: String?, owner: LifecycleOwner) {
        val button = findViewById<ImageButton>(R.id.button)
        // Without a base product code setup returns before binding, leaving whatever an earlier
        // call set.
        val baseCode = baseProductCode ?: return
        // A recycled button stops following the product it showed before.
        state?.removeObservers(owner)
        state = repository.observeFavourite(productCode, baseCode)
        // Only a true value counts as favourited; a null emission shows the button unselected.
        state!!.observe(owner, Observer {
            favourited = it == true
            button.isSelected = favourited
        })
        // Replaces any previous listener, so each tap uses the codes of the latest setup.
        button.setOnClickListener {
            // The tap only asks the repository; the selection changes when the observed LiveData
            // emits the new state.
            if (favourited) {
                repository.removeFavourite(productCode, baseCode)
                EventTracker.trackEvent(context, "Remove Favourite", "Favourites", "Product Name", name, "Base Product Code", baseCode)
            } else {
                repository.add(productCode, baseCode)
                EventTracker.trackEvent(context, "Add Favourite", "Favourites", "Product Name", name, "Base Product Code", baseCode)
            }
        }
    }
}
