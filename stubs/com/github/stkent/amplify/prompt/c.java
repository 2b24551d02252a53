// Stand-in for the review-prompt library's custom-layout configuration (minified name as called): the
// question layout and the thanks layout, each with the amplify_* view ids.
package com.github.stkent.amplify.prompt;

public final class c {
    final int questionLayout;
    final int thanksLayout;

    public c(int questionLayout, int thanksLayout) {
        this.questionLayout = questionLayout;
        this.thanksLayout = thanksLayout;
    }
}
