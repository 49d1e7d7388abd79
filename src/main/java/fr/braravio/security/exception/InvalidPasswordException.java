package fr.braravio.security.exception;

/**
 * @api {exception} <code>InvalidPasswordException</code> Invalid password
 * @apiDescription The password is invalid
 * @apiName RestService
 * @apiGroup Exceptions
 */
public class InvalidPasswordException extends RuntimeException {

    private static final long serialVersionUID = 7296593104140669541L;
}
