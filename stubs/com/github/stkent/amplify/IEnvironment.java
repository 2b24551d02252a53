// Stand-in for the review-prompt library's view of the environment (OS, installed apps), handed to feedback collectors.
package com.github.stkent.amplify;

public interface IEnvironment {
}
