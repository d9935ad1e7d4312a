/*
 * Builds the single security filter chain. The token filter runs before Spring's username-password
 * filter, and no sessions or CSRF tokens are kept, so each request must bring its own token. An
 * unauthenticated call to a protected path gets a bare 401 status.
 */
package com.pritenix.ovr.web.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Stateless token security of the REST API: only the login is open under /api, user
 * administration needs the admin role; the front end files and /mqtt are open.
 */
@Configuration
public class WebSecurityConfig {

  @Bean
  public SecurityFilterChain securityFilterChain(HttpSecurity http, JWTService jwtService) throws Exception {
    http
        .csrf().disable()
        .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
        .and()
        .exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
        .and()
        .addFilterBefore(new JWTAuthenticationFilter(jwtService), UsernamePasswordAuthenticationFilter.class)
        .authorizeRequests()
        .antMatchers(HttpMethod.POST, "/api/login").permitAll()
        .antMatchers("/api/users/**").hasRole("ADMIN")
        .antMatchers("/api/**").authenticated()
        .anyRequest().permitAll();
    return http.build();
  }
}
