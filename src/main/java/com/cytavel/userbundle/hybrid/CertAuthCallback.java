package com.cytavel.userbundle.hybrid;

/** Told when a real-name check started from H5 ends; the outcome is in CertAuthCallbackInstance. */
public interface CertAuthCallback {
    void onCertResult();
}
