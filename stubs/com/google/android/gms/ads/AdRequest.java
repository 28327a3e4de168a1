// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: a request
// that carries nothing, built as MainActivity builds it.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Only build is offered here, unlike the SDK's builder, which has more setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
