package com.github.lorsavan.http;

/**
 * hasCache: when the request fails, the last body received for the same URL is delivered instead.
 */
public enum HttpCacheFeature implements HttpFeature {
    hasCache
}
