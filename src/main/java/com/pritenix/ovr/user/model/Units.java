/*
 * Measurement systems a user can pick in the settings.
 */
package com.pritenix.ovr.user.model;

public enum  Units {
    METRIC,
    IMPERIAL
}
