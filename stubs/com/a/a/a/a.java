/*
 * Stand-in for the Google Play (Market) in-app billing v2 service interface, under the shortened
 * names the project calls (com.a.a.a.a, the service, and com.a.a.a.b, which gives it for a binder).
 * That interface is not on any package registry, and the v2 service itself was switched off, so this
 * stand-in, written from the project's calls alone, answers every request with the error
 * response code: nothing is bought and billing is not supported.
 */
package com.a.a.a;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The billing service: one call that takes a request Bundle and returns the response Bundle.
 */
public interface a {
    Bundle a(Bundle request) throws RemoteException;
}
