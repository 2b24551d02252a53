// Stand-in for the review-prompt library's e-mail feedback collector base (minified name as called):
// subclasses give the subject line and body of the feedback e-mail sent to the recipients.
package com.github.stkent.amplify.h;

import com.github.stkent.amplify.d_2;
import com.github.stkent.amplify.e_2;
import com.github.stkent.amplify.f_2;

public abstract class b {
    protected final String[] recipients;

    protected b(String... recipients) {
        this.recipients = recipients;
    }

    /** The body of the feedback e-mail. */
    public abstract String b(d_2 app, f_2 environment, e_2 device);

    /** The subject line of the feedback e-mail. */
    public abstract String d(d_2 app, f_2 environment, e_2 device);
}
