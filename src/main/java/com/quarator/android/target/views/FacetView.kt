/*
 * Renders one collapsible filter section of a bottom sheet: a title row with an expand icon above
 * an options container. A plain facet fills the container with option checkboxes, and a parent
 * facet fills it with nested FacetViews, one per child facet. Tapping a title toggles the
 * container, adds a plain facet's checkboxes if the container is still empty, and reports
 * facetTitle to FacetListener.clearOtherSections. The constructor inflates the layout and resolves
 * the checkbox background, so it must run before any bind call.
 */
package com.quarator.android.target.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.domain.Facet
import com.quarator.android.target.domain.FacetOption
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.spanWith

internal class FacetView : LinearLayout {

    /**
     * Theme resource id for selectableItemBackground, used as the checkbox background for touch
     * feedback. It is -1 until the constructor resolves it.
     */
    private var selectableBackground = -1

    constructor(context: Context) : super(context) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        selectableBackground = outValue.resourceId

        LayoutInflater.from(context).inflate(R.layout.view_widget_facet, this, true)
    }

    /**
     * Each call appends a full set of checkboxes, so the title click handler in bind calls this
     * only while the container has no children.
     */
    private fun addOptions(facetOptionList: List<FacetOption>, listener: FacetListener) {
        for (facetOption in facetOptionList) {
            val checkBox = checkbox

            checkBox.text = formatOptionLabel(facetOption)
            checkBox.isChecked = facetOption.selected
            checkBox.setOnClickListener(FacetOptionClickListener(facetOption, this, listener))

            val container = findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)

            container?.addView(checkBox)
        }
    }

    /**
     * Each read builds a new CheckBox with full width, a 24dp start margin, a 56dp minimum height,
     * a red accent tint and the resolved selectable background.
     */
    private val checkbox: CheckBox
        get() {
            val checkBox = CheckBox(context)

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.marginStart = AppUtils.dpToPx(context, 24)
            checkBox.layoutParams = layoutParams

            checkBox.buttonTintList =
                ColorStateList.valueOf(context.resources.getColor(R.color.redAccent))
            checkBox.minHeight = AppUtils.dpToPx(context, 56)
            checkBox.setBackgroundResource(selectableBackground)
            return checkBox
        }

    /**
     * Does the same as expand, but also plays the slide-down animation.
     */
    private fun showOptions() {
        val slideDown = AnimationUtils.loadAnimation(context, R.anim.anim_plp_bottom_sheet_down)

        val expandedView = findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
        expandedView.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
            .startAnimation(slideDown)

        val expanderImage = findViewById<ImageView>(R.id.image_plp_bottomsheet_filter_expand)
        expanderImage.setImageResource(R.drawable.ic_expand_less)
    }

    /**
     * For example, the name "Red" with count 12 gives "Red  (12)", and "(12)" is drawn in the
     * secondary text colour.
     */
    private fun formatOptionLabel(facetOption: FacetOption): SpannableString {
        val countText = "(" + facetOption.count + ")"
        val fullText = facetOption.name + "  " + countText
        val spannable = SpannableString(fullText)

        spannable.spanWith(countText) {
            value =
                ForegroundColorSpan(resources.getColor(R.color.textColorSecondary))
            state = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        }

        return spannable
    }

    /**
     * For a child bound by bindParentFacet, title is the parent's name. Taps on the child then
     * report the parent's section, while the visible title stays the facet's own name.
     */
    private fun bind(facet: Facet, listener: FacetListener, title: String?) {
        facetTitle = title ?: facet.name
        val txtFacetTitle = findViewById<TextView>(R.id.txt_plp_bottomsheet_filter_title)
        txtFacetTitle.text = facet.name

        // Options are built up front only for facets marked expand. Other facets get them from the
        // click handler below.
        if (facet.facetOptionList != null && facet.expand) {
            addOptions(facet.facetOptionList!!, listener)
        }
        if (facet.expand) {
            expand()
        }
        findViewById<TextView>(R.id.txt_plp_bottomsheet_filter_title)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    toggleExpanded()
                    if (facet.facetOptionList != null) {
                        val container =
                            findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
                        if (container.childCount == 0) {
                            addOptions(facet.facetOptionList!!, listener)
                        }
                    }
                    // This is safe to assert because facetTitle was assigned at the start of bind.
                    listener.clearOtherSections(facetTitle!!)
                }
            })
    }

    fun bindFacet(facet: Facet, listener: FacetListener) {
        bind(facet, listener, null)
    }

    /**
     * The container receives nested child FacetViews instead of checkboxes. This path never calls
     * expand or addOptions.
     */
    fun bindParentFacet(facet: Facet, listener: FacetListener) {
        val txtFacetTitle = findViewById<TextView>(R.id.txt_plp_bottomsheet_filter_title)
        txtFacetTitle.text = facet.name
        if (facet.facetList != null) {
            for (childFacet in facet.facetList!!) {
                val facetView = FacetView(context)
                facetView.bind(childFacet, listener, facet.name)
                findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
                    .addView(facetView)
            }
        }
        facetTitle = facet.name

        findViewById<TextView>(R.id.txt_plp_bottomsheet_filter_title)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleExpanded()
                    listener.clearOtherSections(facetTitle!!)
                }
            })
    }

    /**
     * Section key passed to clearOtherSections. It is null until bindFacet or bindParentFacet
     * runs.
     */
    var facetTitle: String? = null
        private set

    private fun toggleExpanded() {
        val container = findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
        // Any state other than VISIBLE, including INVISIBLE, counts as closed and opens with the
        // animation.
        if (container.visibility == VISIBLE) {
            collapse()
        } else {
            showOptions()
        }
    }

    /**
     * Closes the section instantly, with no animation, and resets the icon to the expand arrow.
     */
    fun collapse() {
        val expanderImage = findViewById<ImageView>(R.id.image_plp_bottomsheet_filter_expand)
        expanderImage.setImageResource(R.drawable.ic_expand_more)

        val container = findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
        container.visibility = GONE
    }

    /**
     * Opens the section instantly, with no animation. bind uses it for facets marked expand.
     */
    fun expand() {
        val expandedView = findViewById<LinearLayout>(R.id.container_plp_bottomsheet_filter_options)
        expandedView.visibility = VISIBLE

        val expanderImage = findViewById<ImageView>(R.id.image_plp_bottomsheet_filter_expand)
        expanderImage.setImageResource(R.drawable.ic_expand_less)
    }
}
