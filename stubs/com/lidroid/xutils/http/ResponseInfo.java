// Stand-in for xUtils 2 (not served; see README): the answer to a request.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.List;
import java.util.Map;

/**
 * Holds only headers here; xUtils 2's ResponseInfo also carries the result and status code.
 */
public final class ResponseInfo<T> {
    private final Map<String, List<String>> headers;

    public ResponseInfo(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /** The answer's headers of that name, or null when it has none. */
    public Header[] getHeaders(String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue().stream().map(v -> new BasicHeader(name, v)).toArray(Header[]::new);
            }
        }
        // No match gives null here; xUtils 2 hands on Apache's HttpResponse.getHeaders, which
        // gives an empty array.
        return null;
    }
}
