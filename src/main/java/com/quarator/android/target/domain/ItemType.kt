/*
 * Row kinds of the product list: a product or the error footer.
 */
package com.quarator.android.target.domain

enum class ItemType {
    PRODUCT, FOOTER
}
