// Stand-in for the review-prompt library's view of the app being rated, handed to feedback collectors.
package com.github.stkent.amplify;

public interface IApp {
}
