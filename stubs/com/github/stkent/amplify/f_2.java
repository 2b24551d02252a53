// Stand-in for the review-prompt library's view of the environment (OS, installed apps) (minified name as called), handed to feedback collectors.
package com.github.stkent.amplify;

public interface f_2 {
}
