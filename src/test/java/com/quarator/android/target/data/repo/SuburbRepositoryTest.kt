/*
 * Checks that SuburbRepository picks its search from the query text. Surrounding spaces are
 * ignored, digits match postcodes and letters match suburb names. A query that mixes a postcode
 * and a name matches nothing.
 */
package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class SuburbRepositoryTest : AppTest() {

    @Test
    fun digitsLookUpPostcodesAndWordsLookUpNames() {
        val suburbs = SuburbRepository(app)
        assertEquals(setOf("Richmond VIC, 3121", "Box Hill VIC, 3128", "Box Hill North VIC, 3129"),
            suburbs.getSuburbs(" 312").await()!!.map { it.completeName }.toSet())
        assertEquals(setOf("Richmond VIC, 3121", "Richmond NSW, 2753"), suburbs.getSuburbs("rich ").await()!!.map { it.completeName }.toSet())
        assertEquals(emptyList<String>(), suburbs.getSuburbs("3000 Melbourne").await()!!.map { it.name })
        // Two digits are enough for a postcode search, and here they match only Darwin.
        assertEquals(listOf("Darwin"), suburbs.getSuburbs("08").await()!!.map { it.name })
    }
}
