/*
 * Wraps one X.509 certificate; its string form is the subject's distinguished name, in the RFC
 * 2253 format that getName returns.
 */
package com.apptimize;

import java.security.cert.X509Certificate;

// Reports the signing certificate of a debuggable build.
class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
