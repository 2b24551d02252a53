// Stand-in for the review-prompt library's view of the device, handed to feedback collectors.
package com.github.stkent.amplify;

public interface IDevice {
}
