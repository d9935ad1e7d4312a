/*
 * Three lowercase setup kinds; lookups by constant name must match that case.
 */
package com.pritenix.ovr.configuration.model;

public enum MeasureSetupType {
	single, rpm, spm
}
