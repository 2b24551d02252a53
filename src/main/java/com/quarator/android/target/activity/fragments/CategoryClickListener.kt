/*
 * Forwards a tap on one category row to the fragment's presenter with that category's url and
 * title, both required non-null.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import com.quarator.android.target.domain.CategoryItem

internal class CategoryClickListener(private val category: CategoryItem, private val fragment: HomeFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.presenter.onCategoryClick(category.url!!, category.title!!)
    }
}
