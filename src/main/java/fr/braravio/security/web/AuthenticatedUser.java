/*
 * Spring Security user built from a DomainUser: the username, encoded password and authorities go
 * to User. The entity itself is kept, so SessionUtils and other callers can reach it and its
 * password salt.
 */
package fr.braravio.security.web;

import fr.braravio.security.domain.DomainUser;

import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class AuthenticatedUser extends User {

    private static final long serialVersionUID = -2156409486711657118L;
    private final DomainUser user;

    public AuthenticatedUser(DomainUser user, List<GrantedAuthority> authorities) {
        super(user.getUsername(), user.getPassword(), authorities);
        this.user = user;
    }

    public String getPasswordSalt() {
        return user.getPasswordSalt();
    }

    public DomainUser getUser() {
        return user;
    }

}
