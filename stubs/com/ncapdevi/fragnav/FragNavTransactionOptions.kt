// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi:frag-nav): the animations and the
// state-loss setting of one fragment transaction, made with a builder (k.a()).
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
        private var enterAnimation = 0
        private var exitAnimation = 0
        private var popEnterAnimation = 0
        private var popExitAnimation = 0
        private var allowStateLoss = false

        /** allowStateLoss */
        fun a(allow: Boolean): Builder {
            allowStateLoss = allow
            return this
        }

        /** build */
        fun b() = FragNavTransactionOptions(enterAnimation, exitAnimation, popEnterAnimation,
                popExitAnimation, allowStateLoss)

        /** setAllowStateLoss */
        fun m(allow: Boolean) {
            allowStateLoss = allow
        }

        /** setEnterAnimation */
        fun n(animation: Int) {
            enterAnimation = animation
        }

        /** setExitAnimation */
        fun o(animation: Int) {
            exitAnimation = animation
        }

        /** setPopEnterAnimation */
        fun p(animation: Int) {
            popEnterAnimation = animation
        }

        /** setPopExitAnimation */
        fun q(animation: Int) {
            popExitAnimation = animation
        }
    }

    /** newBuilder */
    companion object k {
        fun a() = Builder()
    }
}
