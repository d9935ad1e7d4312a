/*
 * Runs once per request ahead of the authorization rules. It strips the Bearer prefix and lets
 * JWTService check the rest. Whatever the service returns is what the security context holds for
 * the rest of the request.
 */
package com.pritenix.ovr.web.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Puts the OVRAuthenticationToken of a valid Bearer token into the security context. Requests
 * without a valid token pass on unauthenticated.
 */
public class JWTAuthenticationFilter extends OncePerRequestFilter {

  private final JWTService jwtService;

  public JWTAuthenticationFilter(JWTService jwtService) {
    this.jwtService = jwtService;
  }

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
      throws ServletException, IOException {
    String header = request.getHeader(SecurityConstants.HEADER_STRING);
    // A missing header, or one with another scheme, skips validation. The prefix is cut by its
    // length, so only the token text reaches JWTService.
    if (header != null && header.startsWith(SecurityConstants.TOKEN_PREFIX)) {
      jwtService.validate(header.substring(SecurityConstants.TOKEN_PREFIX.length()))
          .ifPresent(token -> SecurityContextHolder.getContext().setAuthentication(token));
    }
    // Reached on every path, with or without a token, so refusing a request is left to the
    // authorization rules and the 401 entry point.
    chain.doFilter(request, response);
  }
}
