// Stand-in for the review-prompt library's custom-layout configuration: the
// question layout and the thanks layout, each with the amplify_* view ids.
package com.github.stkent.amplify.prompt;

public final class CustomLayoutPromptViewConfig {
    final int questionLayout;
    final int thanksLayout;

    public CustomLayoutPromptViewConfig(int questionLayout, int thanksLayout) {
        this.questionLayout = questionLayout;
        this.thanksLayout = thanksLayout;
    }
}
