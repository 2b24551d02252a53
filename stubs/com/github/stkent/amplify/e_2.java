// Stand-in for the review-prompt library's view of the device (minified name as called), handed to feedback collectors.
package com.github.stkent.amplify;

public interface e_2 {
}
