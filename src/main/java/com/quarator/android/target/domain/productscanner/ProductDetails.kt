/*
 * The details of a scanned product: base fields, features with lists of values, and colour
 * variants that each hold media and size variants. Every field and every list element is nullable,
 * so readers must check each level.
 */
package com.quarator.android.target.domain.productscanner

data class ProductDetails(
    val barcode: String? = null,
    val name: String? = null,
    val url: String? = null,
    val description: String? = null,
    val sizeChartUrl: String? = null,
    val baseProductCode: String? = null,
    val ratings: Double? = null,
    val features: List<Feature?>? = null,
    val colourVariants: List<ColourVariant?>? = null
) {
    data class Feature(
        val name: String? = null,
        val value: List<String>? = null
    )

    /**
     * One colour of the product; its images and sizes nest inside it.
     */
    data class ColourVariant(
        val colour: String? = null,
        val apn: String? = null,
        val productCode: String? = null,
        val name: String? = null,
        val media: List<Media?>? = null,
        val sizeVariants: List<SizeVariant?>? = null
    )

    data class SizeVariant(
        val name: String? = null,
        val apn: String? = null,
        val productCode: String? = null
    )

    data class Media(val standard: String? = null)
}
