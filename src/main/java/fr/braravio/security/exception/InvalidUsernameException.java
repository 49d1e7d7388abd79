package fr.braravio.security.exception;

/**
 * @api {exception} <code>InvalidUsernameException</code> Invalid username
 * @apiDescription The username is invalid
 * @apiName RestService
 * @apiGroup Exceptions
 */
public class InvalidUsernameException extends RuntimeException {

    private static final long serialVersionUID = 7806339890168863530L;

}
