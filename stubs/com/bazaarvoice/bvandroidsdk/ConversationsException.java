// Stand-in for the reviews SDK's failure of a request (HTTP error, unreachable host, unreadable answer).
package com.bazaarvoice.bvandroidsdk;

public class ConversationsException extends Exception {
    ConversationsException(String message, Throwable cause) {
        super(message, cause);
    }
}
