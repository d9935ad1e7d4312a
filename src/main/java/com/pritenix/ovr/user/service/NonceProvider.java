/*
 * Supplies a fresh nonce string on each newNonce call.
 */
package com.pritenix.ovr.user.service;

public interface NonceProvider {
    String newNonce();
}
