/*
 * Stand-in for the Google Play (Market) in-app billing v2 service interface, under the shortened
 * names the project calls (com.a.a.a.a, the service, and com.a.a.a.b, which gives it for a binder).
 * That interface is not on any package registry, and the v2 service itself was switched off, so this
 * stand-in, written from the project's calls alone, answers every request with the error
 * response code: nothing is bought and billing is not supported.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.IBinder;

public final class b {
    /** The v2 response code RESULT_ERROR. */
    public static final int RESULT_ERROR = 6;

    private b() {
    }

    /**
     * Returns the service for a binder. The stand-in's service answers each request with
     * RESPONSE_CODE RESULT_ERROR only: no request id, no purchase intent.
     */
    public static a a(IBinder binder) {
        return new a() {
            public Bundle a(Bundle request) {
                Bundle response = new Bundle();
                response.putInt("RESPONSE_CODE", RESULT_ERROR);
                return response;
            }
        };
    }
}
