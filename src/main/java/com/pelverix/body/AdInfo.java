/*
 * Immutable holder for a promoted page's title and address. Its constructor is package-private, so
 * only this package creates one.
 */
package com.pelverix.body;

/** The portal's promoted page: its title and address. */
public final class AdInfo {
    private final String title;
    private final String url;

    AdInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
