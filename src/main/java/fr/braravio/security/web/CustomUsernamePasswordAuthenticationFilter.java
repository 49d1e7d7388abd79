/*
 * Lets code log a user in without form parameters. When the username or password parameter is
 * missing, the value is read from a request attribute of the same name. LoginController.doLogin
 * sets attributes named "username" and "password", so the configured parameter names must match
 * them.
 */
package fr.braravio.security.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

public class CustomUsernamePasswordAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    @Override
    protected String obtainPassword(HttpServletRequest request) {
        String password = super.obtainPassword(request);
        if (password == null) {
            password = (String)request.getAttribute(getPasswordParameter());
        }
        return password;
    }

    @Override
    protected String obtainUsername(HttpServletRequest request) {
        String username = super.obtainUsername(request);
        if (username == null) {
            username = (String)request.getAttribute(getUsernameParameter());
        }
        return username;
    }

}
