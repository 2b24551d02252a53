// Stand-in for FragNav's FragNavSwitchController (com.ncapdevi:frag-nav): asked by the navigation
// strategy to switch to another tab.
package com.ncapdevi.fragnav

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
