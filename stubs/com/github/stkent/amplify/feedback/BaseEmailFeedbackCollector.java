// Stand-in for the review-prompt library's e-mail feedback collector base:
// subclasses give the subject line and body of the feedback e-mail sent to the recipients.
package com.github.stkent.amplify.feedback;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;

public abstract class BaseEmailFeedbackCollector {
    protected final String[] recipients;

    protected BaseEmailFeedbackCollector(String... recipients) {
        this.recipients = recipients;
    }

    /** The body of the feedback e-mail. */
    public abstract String getBody(IApp app, IEnvironment environment, IDevice device);

    /** The subject line of the feedback e-mail. */
    public abstract String getSubjectLine(IApp app, IEnvironment environment, IDevice device);
}
