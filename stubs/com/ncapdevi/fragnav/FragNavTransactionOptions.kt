// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav): the animations and the
// state-loss setting of one fragment transaction, made with a builder (newBuilder()).
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor(
        val enterAnimation: Int,
        val exitAnimation: Int,
        val popEnterAnimation: Int,
        val popExitAnimation: Int,
        val allowStateLoss: Boolean) {

    /** The same options for going back: the pop animations play as enter and exit. */
    internal fun popped() = FragNavTransactionOptions(popEnterAnimation, popExitAnimation,
            popEnterAnimation, popExitAnimation, allowStateLoss)

    class Builder {
        var enterAnimation = 0
        var exitAnimation = 0
        var popEnterAnimation = 0
        var popExitAnimation = 0
        var allowStateLoss = false

        fun allowStateLoss(allow: Boolean): Builder {
            allowStateLoss = allow
            return this
        }

        fun build() = FragNavTransactionOptions(enterAnimation, exitAnimation, popEnterAnimation,
                popExitAnimation, allowStateLoss)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
