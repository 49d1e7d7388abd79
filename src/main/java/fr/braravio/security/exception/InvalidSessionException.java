package fr.braravio.security.exception;

/**
 * @api {exception} <code>InvalidSessionException</code> User not logged
 * @apiDescription The user is not logged
 * @apiName RestService
 * @apiGroup Exceptions
 */
public class InvalidSessionException extends RuntimeException {

    private static final long serialVersionUID = 6627375716397007388L;

    public InvalidSessionException(String message) {
        super(message);
    }

}
