/*
 * Stores a user account as a JPA entity: login name, email, hashed password, the salt used for
 * that hash, creation and update times, and a pending password-change token with its request date.
 * The nested Builder is the checked way to make a new user. It validates the password, username
 * and email in that order, then encodes the password with the given encoder and salt and stamps
 * the creation date. Its check methods are public and static so they can be called without
 * building a user.
 */
package fr.braravio.security.domain;

import com.google.common.base.Strings;

import fr.braravio.security.exception.InvalidEmailException;
import fr.braravio.security.exception.InvalidPasswordException;
import fr.braravio.security.exception.InvalidUsernameException;

import java.util.Date;
import java.util.regex.Pattern;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.springframework.security.authentication.encoding.PasswordEncoder;

/**
 * A user account
 */
@Entity
public class DomainUser {

    /**
     * The database identity column assigns the id on insert, so it is null until the user is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String username;
    private String password;
    private String email;
    /**
     * The salt is kept in clear beside the hash. Authentication reads it by the property name
     * passwordSalt, so that name must not change.
     */
    private String passwordSalt;
    private Date creationDate;
    private Date updateDate;
    /**
     * The token and the request date on the next line belong together; the service tests show that
     * a token whose request date is two days old is rejected.
     */
    private String passwordRequestToken;
    private Date passwordRequestDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswordSalt() {
        return passwordSalt;
    }

    public void setPasswordSalt(String passwordSalt) {
        this.passwordSalt = passwordSalt;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getPasswordRequestToken() {
        return passwordRequestToken;
    }

    public void setPasswordRequestToken(String passwordRequestToken) {
        this.passwordRequestToken = passwordRequestToken;
    }

    public Date getPasswordRequestDate() {
        return passwordRequestDate;
    }

    public void setPasswordRequestDate(Date passwordRequestDate) {
        this.passwordRequestDate = passwordRequestDate;
    }

    /**
     * Builds a checked user whose password is stored encoded
     */
    public static class Builder {

        private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        private String username;
        private String email;
        private String password;
        private PasswordEncoder passwordEncoder;
        private String passwordSalt;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder passwordEncoder(PasswordEncoder passwordEncoder) {
            this.passwordEncoder = passwordEncoder;
            return this;
        }

        public Builder passwordSalt(String passwordSalt) {
            this.passwordSalt = passwordSalt;
            return this;
        }

        public DomainUser build() {
            // The password is checked before anything uses it, so a null or empty password gives
            // InvalidPasswordException instead of an error in the encoder.
            checkPassword(password);
            DomainUser user = new DomainUser();
            user.setUsername(checkUsername(username));
            user.setEmail(checkEMail(email));
            user.setPasswordSalt(passwordSalt);
            // A passwordEncoder must have been set before build. Only the encoded form is stored,
            // never the plain password.
            user.setPassword(passwordEncoder.encodePassword(password, passwordSalt));
            // Only the creation date is set here; updateDate stays null for a new user.
            user.setCreationDate(new Date());
            return user;
        }

        public static String checkUsername(String username) {
            // Both null and "" are rejected, but a whitespace-only name such as "  " passes.
            if (Strings.isNullOrEmpty(username)) {
                throw new InvalidUsernameException();
            }
            return username;
        }

        public static String checkEMail(String email) {
            // Null is tested first because matching a null string would throw a
            // NullPointerException instead of the domain exception.
            if (email == null || !EMAIL.matcher(email).matches()) {
                throw new InvalidEmailException();
            }
            return email;
        }

        public static void checkPassword(String password) {
            if (Strings.isNullOrEmpty(password)) {
                throw new InvalidPasswordException();
            }
        }
    }
}
