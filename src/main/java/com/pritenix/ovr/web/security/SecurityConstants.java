package com.pritenix.ovr.web.security;

/**
 * Holds the Authorization header name and the bearer prefix; cannot be instantiated.
 */
public final class SecurityConstants {
  public static final String TOKEN_PREFIX = "Bearer ";
  public static final String HEADER_STRING = "Authorization";

  private SecurityConstants(){
  }
}
