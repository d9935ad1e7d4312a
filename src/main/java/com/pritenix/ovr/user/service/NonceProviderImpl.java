/*
 * Produces nonces as random UUIDs in their 36-character hyphenated text form.
 */
package com.pritenix.ovr.user.service;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class NonceProviderImpl implements NonceProvider {
    @Override
    public String newNonce() {
        return UUID.randomUUID().toString();
    }
}
