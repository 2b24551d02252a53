// Stand-in for the page indicator library's animation kinds (com.rd.animation.type): FILL draws the
// other pages as rings and the selected page as a filled dot.
package com.rd.animation.type;

public enum AnimationType {
    FILL
}
