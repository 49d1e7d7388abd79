package fr.braravio.security.exception;

/**
 * @api {exception} <code>InvalidEmailException</code> Invalid email
 * @apiDescription The email is invalid
 * @apiName RestService
 * @apiGroup Exceptions
 */
public class InvalidEmailException extends RuntimeException {

    private static final long serialVersionUID = 7657311462632574602L;
}
