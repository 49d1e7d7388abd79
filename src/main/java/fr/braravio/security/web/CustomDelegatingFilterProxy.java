package fr.braravio.security.web;

import javax.servlet.annotation.WebFilter;

import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * Filter used for Spring Security intialization
 */
@WebFilter(urlPatterns = "/*", filterName = "springSecurityFilterChain")
public class CustomDelegatingFilterProxy extends DelegatingFilterProxy {

}
