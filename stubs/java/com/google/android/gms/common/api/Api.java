/*
 * Stand-in for Google Play services' Api (play-services-base): names one Google API and the type of
 * options it takes; GoogleApiClient.Builder.addApi keeps it with its options.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Marker for the options an API takes. */
    public interface ApiOptions {
        /** Options that must be given. */
        interface HasOptions extends ApiOptions {
        }
    }
}
