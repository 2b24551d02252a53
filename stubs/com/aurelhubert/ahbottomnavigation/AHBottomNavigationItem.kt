// Stand-in for AHBottomNavigationItem (com.aurelhubert:ahbottomnavigation): one tab of the bottom
// bar, a title and an icon.
package com.aurelhubert.ahbottomnavigation

class AHBottomNavigationItem(val title: String, val drawableRes: Int)
