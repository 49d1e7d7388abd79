/*
 * Turns requests forwarded to /accessDenied into exceptions that ResourceExceptionHandler maps to
 * HTTP statuses. At startup it registers a status for three exception types. After that, every
 * HTTP method on this path rethrows one of two exceptions. It uses the AccessDeniedException that
 * Spring Security left in the request, or an InvalidSessionException saying the user is not logged
 * in when there is none.
 */
package fr.braravio.security.web;

import com.google.common.base.Throwables;

import fr.braravio.rest.exception.ResourceExceptionHandler;
import fr.braravio.security.exception.InvalidSessionException;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.authentication.rememberme.CookieTheftException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/accessDenied")
public class AccessDeniedController {

    /**
     * Request attribute under which Spring Security's access-denied handling stores the exception
     * before forwarding here.
     */
    public static final String EXCEPTION = "SPRING_SECURITY_403_EXCEPTION";
    public static final String EXCEPTION_MESSAGE = "User is not logged";
    @Autowired
    private ResourceExceptionHandler exceptionHandler;

    @PostConstruct
    public void postConstruct() {
        // Denied access and a missing login both answer 403 Forbidden, and remember-me cookie
        // theft answers 409 Conflict. initialize runs only after all definitions are added.
        exceptionHandler.addDefinition(AccessDeniedException.class, HttpStatus.FORBIDDEN);
        exceptionHandler.addDefinition(InvalidSessionException.class, HttpStatus.FORBIDDEN);
        exceptionHandler.addDefinition(CookieTheftException.class, HttpStatus.CONFLICT);
        exceptionHandler.initialize();
    }

    private void throwException(HttpServletRequest request) {
        // The cast means only an AccessDeniedException may be stored under this attribute. The
        // attribute is absent when this path is reached without a denial, for example by a user
        // who is not logged in.
        Throwable exception = (AccessDeniedException)request.getAttribute(EXCEPTION);
        if (exception == null) {
            exception = new InvalidSessionException(EXCEPTION_MESSAGE);
        }
        // Runtime exceptions are rethrown unchanged and checked ones are wrapped, so the exception
        // handler sees the original type; this method never returns normally.
        Throwables.propagate(exception);
    }

    /**
     * One handler per HTTP method, so every method sent to this path reaches the same rethrow.
     */
    @RequestMapping(method = RequestMethod.GET)
    public void get(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.POST)
    public void post(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.DELETE)
    public void delete(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.PUT)
    public void put(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.HEAD)
    public void head(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.OPTIONS)
    public void options(HttpServletRequest request) {
        this.throwException(request);
    }

    @RequestMapping(method = RequestMethod.TRACE)
    public void trace(HttpServletRequest request) {
        this.throwException(request);
    }

}
