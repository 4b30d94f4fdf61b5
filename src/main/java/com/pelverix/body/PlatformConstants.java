/*
 * URLs and titles for the convenience-services page: one calculators pair and one default pair.
 */
package com.pelverix.body;

/** The convenience-services platform page each app opens, and its title. */
final class PlatformConstants {
    static final String CALCULATORS_URL = "https://portal.example/platform/calculators";
    static final String DEFAULT_URL = "https://portal.example/platform";
    static final String CALCULATORS_TITLE = "Calculator services";
    static final String DEFAULT_TITLE = "Services";

    private PlatformConstants() {
    }
}
