// Stand-in for the reviews SDK's filter operators; the value is the operator as the API writes it.
package com.bazaarvoice.bvandroidsdk;

public enum EqualityOperator {
    EQ("eq");

    final String value;

    EqualityOperator(String value) {
        this.value = value;
    }
}
