// Stand-in for the review-prompt library's base prompt configuration: the
// texts of the three questions (opinion, positive feedback, critical feedback) and how long thanks show.
package com.github.stkent.amplify.prompt;

public final class BasePromptViewConfig {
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

    /**
     * An unset text stays null and an unset thanks time stays 0 here, whereas the library's config
     * falls back to its own default wording for texts left unset.
     */
    private BasePromptViewConfig(Builder builder) {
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

    public static final class Builder {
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

        public Builder() {
        }

        public Builder setUserOpinionQuestionTitle(String title) {
            userOpinionTitle = title;
            return this;
        }

        public Builder setUserOpinionQuestionPositiveButtonLabel(String label) {
            userOpinionPositiveLabel = label;
            return this;
        }

        public Builder setUserOpinionQuestionNegativeButtonLabel(String label) {
            userOpinionNegativeLabel = label;
            return this;
        }

        public Builder setPositiveFeedbackQuestionTitle(String title) {
            positiveFeedbackTitle = title;
            return this;
        }

        public Builder setPositiveFeedbackQuestionPositiveButtonLabel(String label) {
            positiveFeedbackPositiveLabel = label;
            return this;
        }

        public Builder setPositiveFeedbackQuestionNegativeButtonLabel(String label) {
            positiveFeedbackNegativeLabel = label;
            return this;
        }

        public Builder setCriticalFeedbackQuestionTitle(String title) {
            criticalFeedbackTitle = title;
            return this;
        }

        public Builder setCriticalFeedbackQuestionPositiveButtonLabel(String label) {
            criticalFeedbackPositiveLabel = label;
            return this;
        }

        public Builder setCriticalFeedbackQuestionNegativeButtonLabel(String label) {
            criticalFeedbackNegativeLabel = label;
            return this;
        }

        public Builder setThanksDisplayTimeMs(int millis) {
            thanksDisplayTimeMs = millis;
            return this;
        }

        public BasePromptViewConfig build() {
            return new BasePromptViewConfig(this);
        }
    }
}
