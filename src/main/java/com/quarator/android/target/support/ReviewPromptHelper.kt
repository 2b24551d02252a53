package com.quarator.android.target.support

import com.github.stkent.amplify.prompt.CustomLayoutPromptView
import com.github.stkent.amplify.prompt.b
import com.github.stkent.amplify.prompt.c

class ReviewPromptHelper {
    companion object {
        fun show(promptView: CustomLayoutPromptView) {
            // Throws before the view is touched if the remote parameters are absent or malformed.
            val promptParams = RemoteConfigUtil.getInstance().getReviewPromptParameters()

            val builder = b.b_2()
            // The text is passed in groups: opinion, then positive feedback, then negative
            // feedback. Each group gives its message, then positive button text, then negative
            // button text.
            builder.k(promptParams.content.opinionContent.message)
            builder.j(promptParams.content.opinionContent.positiveButtonText)
            builder.i(promptParams.content.opinionContent.negativeButtonText)
            builder.g(promptParams.content.positiveFeedbackContent.message)
            builder.f(promptParams.content.positiveFeedbackContent.positiveButtonText)
            builder.e(promptParams.content.positiveFeedbackContent.negativeButtonText)
            builder.d(promptParams.content.negativeFeedbackContent.message)
            builder.c(promptParams.content.negativeFeedbackContent.positiveButtonText)
            builder.b(promptParams.content.negativeFeedbackContent.negativeButtonText)
            builder.h(3000)

            promptView.k(builder.a())
            // Prompt layout and thanks layout resources
            promptView.s(c(2131558598, 2131558599))
        }
    }
}
