/*
 * Lists three lower-case kinds: manual, external and measured.
 */
package com.pritenix.ovr.task.model;

public enum RpmType {
    manual,
    external,
    measured
}
