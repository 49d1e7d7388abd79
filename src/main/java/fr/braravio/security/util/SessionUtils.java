/*
 * Returns the DomainUser of the current login by casting the security principal to
 * AuthenticatedUser, so it needs an authenticated context.
 */
package fr.braravio.security.util;

import fr.braravio.security.domain.DomainUser;
import fr.braravio.security.web.AuthenticatedUser;

import org.springframework.security.core.context.SecurityContextHolder;

public class SessionUtils {

    public static DomainUser getDomainUser() {
        return ((AuthenticatedUser)SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUser();
    }
}
