/*
 * Handles POST /login by calling the authentication filter's credential check directly instead of
 * going through the filter chain. It then reports the login to the remember-me services, stores
 * the result in the security context and returns the public view. doLogin lets other controllers
 * log a user in with known credentials by placing them in request attributes.
 */
package fr.braravio.security.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/login")
public class LoginController {

    @Autowired
    private UsernamePasswordAuthenticationFilter authenticationFilter;

    @RequestMapping(method = RequestMethod.POST)
    public AuthenticatedUserPublic login(HttpServletRequest request, HttpServletResponse response) {
        // Wrong credentials throw an AuthenticationException here, so no remember-me cookie or
        // context is set.
        Authentication authentication = authenticationFilter.attemptAuthentication(request, response);
        authenticationFilter.getRememberMeServices().loginSuccess(request, response, authentication);
        SecurityContextHolder.getContext().setAuthentication(authentication);
        return new AuthenticatedUserPublic(authentication.getName(), authentication.getAuthorities());
    }

    public AuthenticatedUserPublic doLogin(HttpServletRequest request, HttpServletResponse response, String username, String password) {
        // Request parameters are read first, so these attributes are used only when the request
        // carries no username or password parameter.
        request.setAttribute("username", username);
        request.setAttribute("password", password);
        return login(request, response);
    }
}
