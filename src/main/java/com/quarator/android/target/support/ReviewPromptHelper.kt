/*
 * Fills an amplify CustomLayoutPromptView with review-prompt texts from remote config. The opinion
 * question, the positive feedback question and the critical feedback question each get a title and
 * two button labels. The base config is built and applied first, then the custom layout config.
 */
package com.quarator.android.target.support

import com.github.stkent.amplify.prompt.CustomLayoutPromptView
import com.github.stkent.amplify.prompt.BasePromptViewConfig
import com.github.stkent.amplify.prompt.CustomLayoutPromptViewConfig

class ReviewPromptHelper {
    companion object {
        fun show(promptView: CustomLayoutPromptView) {
            // This throws when the remote JSON is null or cannot be parsed, so nothing is applied
            // to the view in that case.
            val promptParams = RemoteConfigUtil.getInstance().getReviewPromptParameters()

            val builder = BasePromptViewConfig.Builder()
            builder.setUserOpinionQuestionTitle(promptParams.content.opinionContent.message)
            builder.setUserOpinionQuestionPositiveButtonLabel(promptParams.content.opinionContent.positiveButtonText)
            builder.setUserOpinionQuestionNegativeButtonLabel(promptParams.content.opinionContent.negativeButtonText)
            builder.setPositiveFeedbackQuestionTitle(promptParams.content.positiveFeedbackContent.message)
            builder.setPositiveFeedbackQuestionPositiveButtonLabel(promptParams.content.positiveFeedbackContent.positiveButtonText)
            builder.setPositiveFeedbackQuestionNegativeButtonLabel(promptParams.content.positiveFeedbackContent.negativeButtonText)
            // The remote negativeFeedbackContent fills amplify's critical feedback question.
            builder.setCriticalFeedbackQuestionTitle(promptParams.content.negativeFeedbackContent.message)
            builder.setCriticalFeedbackQuestionPositiveButtonLabel(promptParams.content.negativeFeedbackContent.positiveButtonText)
            builder.setCriticalFeedbackQuestionNegativeButtonLabel(promptParams.content.negativeFeedbackContent.negativeButtonText)
            // The thanks view stays up for 3000 ms.
            builder.setThanksDisplayTimeMs(3000)

            promptView.applyBaseConfig(builder.build())
            // Prompt layout and thanks layout resources
            promptView.applyConfig(CustomLayoutPromptViewConfig(2131558598, 2131558599))
        }
    }
}
