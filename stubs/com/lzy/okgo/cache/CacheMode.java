// Stand-in for OkGo (see OkGo): how a request uses the in-memory cache.
package com.lzy.okgo.cache;

/**
 * Only two modes here; OkGo also has DEFAULT, REQUEST_FAILED_READ_CACHE and
 * FIRST_CACHE_THEN_REQUEST.
 */
public enum CacheMode {
    /** Always asks the network. */
    NO_CACHE,
    /** Answers from the cache when it holds the url, else asks the network. */
    IF_NONE_CACHE_REQUEST
}
