// Stand-in for the host platform's security failure.
package com.pb.spectrum.api.security;

public class ProductSecurityException extends Exception {
}
