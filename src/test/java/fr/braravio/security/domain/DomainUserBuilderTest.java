/*
 * Tests DomainUser.Builder on its own, without Spring, using its own SHA-256 encoder. A valid
 * builder must store the encoding of "secret" with "salt", and breaking one field at a time must
 * raise that field's exception.
 */
package fr.braravio.security.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fr.braravio.security.exception.InvalidEmailException;
import fr.braravio.security.exception.InvalidPasswordException;
import fr.braravio.security.exception.InvalidUsernameException;

import org.junit.Test;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;

public class DomainUserBuilderTest {

    private final ShaPasswordEncoder encoder = new ShaPasswordEncoder(256);

    /**
     * Every test starts from this valid builder and overrides a single field, so a failure points
     * at that field alone.
     */
    private DomainUser.Builder builder() {
        return new DomainUser.Builder().username("jdoe").email("jdoe@mail.example").password("secret")
                .passwordEncoder(encoder).passwordSalt("salt");
    }

    @Test
    public void buildStoresThePasswordEncodedWithTheSalt() {
        DomainUser user = builder().build();
        assertEquals(encoder.encodePassword("secret", "salt"), user.getPassword());
        assertEquals("jdoe", user.getUsername());
        assertEquals("salt", user.getPasswordSalt());
        assertNotNull(user.getCreationDate());
    }

    @Test(expected = InvalidUsernameException.class)
    public void buildRejectsAnEmptyUsername() {
        builder().username("").build();
    }

    @Test(expected = InvalidEmailException.class)
    public void buildRejectsAMalformedEmail() {
        // The address lacks an @, so the pattern fails and InvalidEmailException is expected.
        builder().email("jdoe.mail.example").build();
    }

    @Test(expected = InvalidPasswordException.class)
    public void buildRejectsAMissingPassword() {
        // A null password is caught by the first check in build, before the encoder runs.
        builder().password(null).build();
    }

}
