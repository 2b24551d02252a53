// Stand-in for the review-prompt library's base prompt configuration (minified names as called): the
// texts of the three questions (opinion, positive feedback, critical feedback) and how long thanks show.
package com.github.stkent.amplify.prompt;

public final class b {
    final String userOpinionTitle;
    final String userOpinionPositiveLabel;
    final String userOpinionNegativeLabel;
    final String positiveFeedbackTitle;
    final String positiveFeedbackPositiveLabel;
    final String positiveFeedbackNegativeLabel;
    final String criticalFeedbackTitle;
    final String criticalFeedbackPositiveLabel;
    final String criticalFeedbackNegativeLabel;
    final int thanksDisplayTimeMs;

    private b(b_2 builder) {
        userOpinionTitle = builder.userOpinionTitle;
        userOpinionPositiveLabel = builder.userOpinionPositiveLabel;
        userOpinionNegativeLabel = builder.userOpinionNegativeLabel;
        positiveFeedbackTitle = builder.positiveFeedbackTitle;
        positiveFeedbackPositiveLabel = builder.positiveFeedbackPositiveLabel;
        positiveFeedbackNegativeLabel = builder.positiveFeedbackNegativeLabel;
        criticalFeedbackTitle = builder.criticalFeedbackTitle;
        criticalFeedbackPositiveLabel = builder.criticalFeedbackPositiveLabel;
        criticalFeedbackNegativeLabel = builder.criticalFeedbackNegativeLabel;
        thanksDisplayTimeMs = builder.thanksDisplayTimeMs;
    }

    public static final class b_2 {
        private String userOpinionTitle;
        private String userOpinionPositiveLabel;
        private String userOpinionNegativeLabel;
        private String positiveFeedbackTitle;
        private String positiveFeedbackPositiveLabel;
        private String positiveFeedbackNegativeLabel;
        private String criticalFeedbackTitle;
        private String criticalFeedbackPositiveLabel;
        private String criticalFeedbackNegativeLabel;
        private int thanksDisplayTimeMs;

        public b_2() {
        }

        public b_2 k(String title) {
            userOpinionTitle = title;
            return this;
        }

        public b_2 j(String label) {
            userOpinionPositiveLabel = label;
            return this;
        }

        public b_2 i(String label) {
            userOpinionNegativeLabel = label;
            return this;
        }

        public b_2 g(String title) {
            positiveFeedbackTitle = title;
            return this;
        }

        public b_2 f(String label) {
            positiveFeedbackPositiveLabel = label;
            return this;
        }

        public b_2 e(String label) {
            positiveFeedbackNegativeLabel = label;
            return this;
        }

        public b_2 d(String title) {
            criticalFeedbackTitle = title;
            return this;
        }

        public b_2 c(String label) {
            criticalFeedbackPositiveLabel = label;
            return this;
        }

        public b_2 b(String label) {
            criticalFeedbackNegativeLabel = label;
            return this;
        }

        public b_2 h(int millis) {
            thanksDisplayTimeMs = millis;
            return this;
        }

        public b a() {
            return new b(this);
        }
    }
}
