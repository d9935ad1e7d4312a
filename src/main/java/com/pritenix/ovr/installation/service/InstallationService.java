/*
 * Contract for gathering installation identity, counts and environment data.
 */
package com.pritenix.ovr.installation.service;

import com.pritenix.ovr.installation.model.InstallationInformations;

public interface InstallationService {
    InstallationInformations getInformations();
}
