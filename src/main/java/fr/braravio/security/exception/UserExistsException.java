package fr.braravio.security.exception;

/**
 * @api {exception} <code>UserExistsException</code> Existing user
 * @apiDescription The user already exists in database
 * @apiName RestService
 * @apiGroup Exceptions
 */
public class UserExistsException extends RuntimeException {

    private static final long serialVersionUID = 3813994847031504858L;

}
