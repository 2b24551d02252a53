// Stand-in for FragNav's FragNavController (com.ncapdevi:frag-nav): keeps one stack of fragments per
// tab in one container; the fragment on top of the current tab is attached, all others detached.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int
        fun getRootFragment(index: Int): Fragment
    }

    var rootFragmentListener: RootFragmentListener? = null
    var navigationStrategy: UniqueTabHistoryStrategy? = null
    private val stacks = ArrayList<ArrayList<Fragment>>()
    private var currentTab = 0
    private var tagCount = 0

    /** Shows the root of the given tab, or restores the stacks saved by onSaveInstanceState(). */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        stacks.clear()
        repeat(rootFragmentListener!!.numberOfRootFragments) { stacks.add(ArrayList()) }
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TAB)) {
            tagCount = savedInstanceState.getInt(KEY_TAG_COUNT)
            stacks.forEachIndexed { tab, stack ->
                savedInstanceState.getStringArrayList(KEY_STACK + tab)!!
                        .mapTo(stack) { fragmentManager.findFragmentByTag(it)!! }
            }
            navigationStrategy?.restore(savedInstanceState.getIntArray(KEY_HISTORY)!!)
            currentTab = savedInstanceState.getInt(KEY_TAB)
            return
        }
        currentTab = index
        val transaction = fragmentManager.beginTransaction()
        add(transaction, rootFragmentListener!!.getRootFragment(index))
        commit(transaction, null)
        navigationStrategy?.onTabSwitched(index)
    }

    /** Detaches the current tab's top fragment and shows the top of the other tab. */
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
        if (index == currentTab) return
        val transaction = begin(transactionOptions)
        currentFrag?.let { transaction.detach(it) }
        currentTab = index
        val top = stacks[index].lastOrNull()
        if (top == null) add(transaction, rootFragmentListener!!.getRootFragment(index)) else transaction.attach(top)
        commit(transaction, transactionOptions)
        navigationStrategy?.onTabSwitched(index)
    }

    /** Pops the current tab down to its root fragment. */
    fun clearStack() {
        val stack = stacks[currentTab]
        if (stack.size <= 1) return
        val transaction = fragmentManager.beginTransaction()
        while (stack.size > 1) transaction.remove(stack.removeAt(stack.size - 1))
        transaction.attach(stack[0])
        commit(transaction, null)
    }

    fun pushFragment(fragment: Fragment, transactionOptions: FragNavTransactionOptions?) {
        val transaction = begin(transactionOptions)
        currentFrag?.let { transaction.detach(it) }
        add(transaction, fragment)
        commit(transaction, transactionOptions)
    }

    /** The new fragment takes the place of the current tab's top one. */
    fun replaceFragment(fragment: Fragment, transactionOptions: FragNavTransactionOptions?) {
        val stack = stacks[currentTab]
        val transaction = begin(transactionOptions)
        if (stack.isNotEmpty()) transaction.remove(stack.removeAt(stack.size - 1))
        add(transaction, fragment)
        commit(transaction, transactionOptions)
    }

    /**
     * Removes the top fragment of the current tab. At a tab's root the navigation
     * strategy goes back to the tab visited before; false when there is nowhere left to go.
     */
    fun popFragment(transactionOptions: FragNavTransactionOptions?): Boolean {
        val stack = stacks[currentTab]
        if (stack.size > 1) {
            val transaction = begin(transactionOptions?.popped())
            transaction.remove(stack.removeAt(stack.size - 1))
            transaction.attach(stack.last())
            commit(transaction, transactionOptions)
            return true
        }
        val strategy = navigationStrategy ?: return false
        val previousTab = strategy.previousTab(currentTab) ?: return false
        strategy.switchController.switchTab(previousTab, transactionOptions)
        return true
    }

    val currentFrag: Fragment?
        get() = stacks.getOrNull(currentTab)?.lastOrNull()

    val isRootFragment: Boolean
        get() = stacks[currentTab].size <= 1

    /** The fragments themselves are saved by the FragmentManager, by tag. */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_TAB, currentTab)
        outState.putInt(KEY_TAG_COUNT, tagCount)
        stacks.forEachIndexed { tab, stack ->
            outState.putStringArrayList(KEY_STACK + tab, ArrayList(stack.map { it.tag!! }))
        }
        outState.putIntArray(KEY_HISTORY, navigationStrategy?.history() ?: IntArray(0))
    }

    private fun add(transaction: FragmentTransaction, fragment: Fragment) {
        transaction.add(containerId, fragment, fragment.javaClass.name + tagCount++)
        stacks[currentTab].add(fragment)
    }

    private fun begin(options: FragNavTransactionOptions?): FragmentTransaction {
        val transaction = fragmentManager.beginTransaction()
        if (options != null) {
            transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation,
                    options.popEnterAnimation, options.popExitAnimation)
        }
        return transaction
    }

    private fun commit(transaction: FragmentTransaction, options: FragNavTransactionOptions?) {
        if (options?.allowStateLoss == true) transaction.commitAllowingStateLoss() else transaction.commit()
        fragmentManager.executePendingTransactions()
    }

    private companion object {
        const val KEY_TAB = "fragnav_current_tab"
        const val KEY_TAG_COUNT = "fragnav_tag_count"
        const val KEY_STACK = "fragnav_stack_"
        const val KEY_HISTORY = "fragnav_tab_history"
    }
}
