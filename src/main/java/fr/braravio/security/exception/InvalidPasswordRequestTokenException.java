/*
 * Unchecked error thrown by UserService.changePassword when the reset token is absent, mismatched
 * or expired.
 */
package fr.braravio.security.exception;

public class InvalidPasswordRequestTokenException extends RuntimeException {

    private static final long serialVersionUID = 2585288902175104294L;

}
