/*
 * Loads discount groups from the test server through DiscountRepository and awaits the LiveData
 * result. The first test records the server's natural category order, adds clicks, and expects the
 * clicked categories to come first. The second points the endpoint at a missing path and expects
 * an error result.
 */
package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.AppTest
import com.quarator.android.target.repository.Resource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DiscountRepositoryTest : AppTest() {

    @Test
    fun groupsComeMostClickedFirstWithTheirCategoryOnEachProduct() {
        val natural = DiscountRepository(app).getDiscountGroups().await()!!
        assertEquals(Resource.Status.SUCCESS, natural.status)
        val order = natural.data!!.map { it.category }
        assertTrue(order.size > 2)
        // Two clicks on the last category and one on the second-to-last, given in upper case, move
        // those two to the front in that order, so category matching is expected to ignore case.
        repeat(2) { preferences.incrementCategoryClick(order.last()) }
        preferences.incrementCategoryClick(order[order.size - 2].uppercase())

        val groups = DiscountRepository(app).getDiscountGroups().await()!!.data!!
        assertEquals(listOf(order.last(), order[order.size - 2]) + order.dropLast(2), groups.map { it.category })
        for (group in groups) {
            assertTrue(group.products.isNotEmpty() && group.products.all { it.isValid })
            assertEquals(setOf(group.category), group.products.map { it.category }.toSet())
        }
    }

    @Test
    fun aMissingServiceIsAServerError() {
        // A path the server does not serve yields ERROR with SERVER_ERROR and no data.
        preferences.setEndpoint(server + "gone/")
        val answer = DiscountRepository(app).getDiscountGroups().await()!!
        assertEquals(Resource.Status.ERROR, answer.status)
        assertEquals(Resource.ErrorType.SERVER_ERROR, answer.errorType)
        assertNull(answer.data)
    }
}
