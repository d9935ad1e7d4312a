package com.pritenix.ovr.web.security;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Thrown if a user requests access to a database not allowed to access
 */
@ResponseStatus(HttpStatus.FORBIDDEN)
public class IllegalDatabaseAccessException extends RuntimeException {
}
