/*
 * Runs UserService inside the full AppConfig context. Each test method gets a fresh context and
 * empty database, because the context is marked dirty after each one. The tests cover creating,
 * paging, sorting, updating and deleting users, the field checks on update, and the rules for
 * password-change tokens. They also check that SessionUtils returns the logged-in user. Users are
 * created with a plain password, which the service encodes and salts, as the later equality with
 * passwordEncoder shows.
 */
package fr.braravio.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import fr.braravio.security.config.AppConfig;
import fr.braravio.security.domain.DomainUser;
import fr.braravio.security.exception.InvalidEmailException;
import fr.braravio.security.exception.InvalidPasswordException;
import fr.braravio.security.exception.InvalidPasswordRequestTokenException;
import fr.braravio.security.exception.InvalidUsernameException;
import fr.braravio.security.util.SessionUtils;

import java.util.Date;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = AppConfig.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class UserServiceTest {

    @Autowired
    private UserService userService;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private AuthenticationManager authenticationManager;

    /**
     * The password is set in plain text because the service does the encoding. This same plain
     * "secret" is later used to log in.
     */
    private DomainUser create(String username) {
        DomainUser user = new DomainUser();
        user.setUsername(username);
        user.setEmail(username + "@mail.example");
        user.setPassword("secret");
        return userService.create(user);
    }

    @After
    public void clearSecurityContext() {
        // The security context is held outside the Spring context, so it is cleared to keep one
        // test's login from leaking into the next.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void serviceCallsFindUpdatePageAndDeleteUsers() {
        DomainUser bob = create("bob");
        create("ann");
        // With no sort property, users come back in creation order: bob was created first and ann
        // second, so ann is at index 1. With username DESC, bob comes before ann.
        assertEquals("ann", userService.findAll(0, 10, null, null).getContent().get(1).getUsername());
        assertEquals("bob", userService.findAll(0, 10, "username", "DESC").getContent().get(0).getUsername());

        bob.setEmail("robert@mail.example");
        // Updating with the stored hash unchanged keeps that hash; it is not encoded a second
        // time.
        assertEquals(bob.getPassword(), userService.update(bob).getPassword());
        bob.setPassword("changed");
        // A new plain password is encoded with the user's existing salt.
        assertEquals(passwordEncoder.encodePassword("changed", bob.getPasswordSalt()), userService.update(bob).getPassword());
        assertEquals("robert@mail.example", userService.findByID(bob.getId()).getEmail());

        userService.delete(bob.getId());
        // After deletion, findByID throws InvalidUsernameException instead of returning null.
        assertThrows(InvalidUsernameException.class, () -> userService.findByID(bob.getId()));
    }

    @Test
    public void updateChecksTheChangedFields() {
        DomainUser bob = create("bob");
        String password = bob.getPassword();
        // Each invalid field is restored before the next one is broken, so each assertion sees
        // exactly one invalid field.
        bob.setPassword("");
        assertThrows(InvalidPasswordException.class, () -> userService.update(bob));
        bob.setPassword(password);
        bob.setUsername("");
        assertThrows(InvalidUsernameException.class, () -> userService.update(bob));
        bob.setUsername("bob");
        bob.setEmail("bob.mail.example");
        assertThrows(InvalidEmailException.class, () -> userService.update(bob));
    }

    @Test
    public void changePasswordRejectsAWrongOrExpiredTokenAndAMismatchedConfirmation() {
        create("bob");
        // With no token requested yet, a null token is rejected.
        assertThrows(InvalidPasswordRequestTokenException.class, () -> userService.changePassword("bob", null, "new", "new"));
        // A token whose request date is two days in the past is rejected, so the token stays valid
        // for less than two days.
        String expired = userService.requestPasswordChangeToken("bob", new DateTime().minusDays(2).toDate()).getToken();
        assertThrows(InvalidPasswordRequestTokenException.class, () -> userService.changePassword("bob", expired, "new", "new"));
        String token = userService.requestPasswordChangeToken("bob", new Date()).getToken();
        assertThrows(InvalidPasswordRequestTokenException.class, () -> userService.changePassword("bob", "wrong", "new", "new"));
        // With a valid token, a confirmation that differs from the new password fails with
        // InvalidPasswordException, not with a token error.
        assertThrows(InvalidPasswordException.class, () -> userService.changePassword("bob", token, "new", "other"));
    }

    @Test
    public void sessionUtilsGivesTheLoggedUser() {
        create("bob");
        // Authenticating through the real manager, with the provider and the stored salt, also
        // shows that create stored a hash the provider accepts.
        SecurityContextHolder.getContext().setAuthentication(
                authenticationManager.authenticate(new UsernamePasswordAuthenticationToken("bob", "secret")));
        assertEquals("bob@mail.example", SessionUtils.getDomainUser().getEmail());
    }
}
