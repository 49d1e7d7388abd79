// Stand-in for the maker's fr.braravio.rest module, which no registry serves: answers an exception thrown by a
// controller with the status defined for its class or nearest superclass, else 500, and a JSON body
// {"exception": class name, "message": message}.
package fr.braravio.rest.exception;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class ResourceExceptionHandler implements HandlerExceptionResolver {

    private final Map<Class<?>, HttpStatus> pendingDefinitions = new HashMap<>();
    private Map<Class<?>, HttpStatus> definitions = ImmutableMap.of();

    public void addDefinition(Class<?> exceptionClass, HttpStatus status) {
        pendingDefinitions.put(exceptionClass, status);
    }

    /**
     * Puts the added definitions in force
     */
    public void initialize() {
        definitions = ImmutableMap.copyOf(pendingDefinitions);
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception exception) {
        HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
        for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass()) {
            if (definitions.containsKey(type)) {
                status = definitions.get(type);
                break;
            }
        }
        Map<String, String> body = new HashMap<>();
        body.put("exception", exception.getClass().getName());
        body.put("message", exception.getMessage());
        response.setStatus(status.value());
        response.setContentType(MediaType.APPLICATION_JSON_UTF8_VALUE);
        try {
            new ObjectMapper().writeValue(response.getOutputStream(), body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ModelAndView();
    }
}
