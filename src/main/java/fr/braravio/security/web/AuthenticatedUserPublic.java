/*
 * Copies the username and the names of the granted authorities into plain strings, so Jackson
 * writes, for example, {"username":"jdoe","authorities":["admin"]}.
 */
package fr.braravio.security.web;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;

/**
 * What a client is told of the logged user
 */
public class AuthenticatedUserPublic {

    private final String username;
    private final List<String> authorities = new ArrayList<>();

    public AuthenticatedUserPublic(String username, Collection<? extends GrantedAuthority> authorities) {
        this.username = username;
        // The authorities collection must not be null; an empty one gives "authorities":[].
        for (GrantedAuthority authority : authorities) {
            this.authorities.add(authority.getAuthority());
        }
    }

    public String getUsername() {
        return username;
    }

    public List<String> getAuthorities() {
        return authorities;
    }
}
