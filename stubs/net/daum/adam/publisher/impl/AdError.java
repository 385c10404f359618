// Stand-in for the Adam SDK's AdError (the SDK is not served here): the one error its stand-in
// view reports.
package net.daum.adam.publisher.impl;

public enum AdError {
    AD_DOWNLOAD_ERROR_HTTP_FAILED
}
