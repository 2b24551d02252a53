// Stand-in for the reviews SDK's review options: the fields reviews can be filtered on, named as the API names them.
package com.bazaarvoice.bvandroidsdk;

public final class ReviewOptions {

    private ReviewOptions() {
    }

    public enum Filter {
        IsRatingsOnly
    }
}
