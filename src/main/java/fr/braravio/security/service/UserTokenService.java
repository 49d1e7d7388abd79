/*
 * Stores Spring Security remember-me tokens as UserToken rows, one row per login series, through
 * the PersistentTokenRepository contract. Spring's remember-me service calls it to create a row,
 * read it back by series, rotate the token value and date, and remove all of a user's rows. The
 * class is transactional, so each call writes within a transaction.
 */
package fr.braravio.security.service;

import fr.braravio.security.domain.UserToken;
import fr.braravio.security.repository.UserTokenRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.security.web.authentication.rememberme.PersistentTokenRepository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserTokenService implements PersistentTokenRepository {

    @Autowired
    private UserTokenRepository userTokenRepository;

    /**
     * Copies every field of Spring's token into a new entity; the series becomes the key for later
     * lookups.
     */
    public void createNewToken(PersistentRememberMeToken token) {
        UserToken userToken = new UserToken();
        userToken.setDate(token.getDate());
        userToken.setSeries(token.getSeries());
        userToken.setTokenValue(token.getTokenValue());
        userToken.setUsername(token.getUsername());
        userTokenRepository.save(userToken);
    }

    public void updateToken(String series, String tokenValue, Date date) {
        // Expects an existing series. The series is written back unchanged; only the token value
        // and date move on.
        UserToken token = userTokenRepository.findBySeries(series);
        token.setSeries(series);
        token.setTokenValue(tokenValue);
        token.setDate(date);
        userTokenRepository.save(token);
    }

    public PersistentRememberMeToken getTokenForSeries(String series) {
        // Returns null for an unknown series, as the PersistentTokenRepository contract allows.
        UserToken token = userTokenRepository.findBySeries(series);
        PersistentRememberMeToken persistentToken = null;
        if (token != null) {
            persistentToken = new PersistentRememberMeToken(token.getUsername(), token.getSeries(), token.getTokenValue(), token.getDate());
        }
        return persistentToken;
    }

    public void removeUserTokens(String username) {
        // Deletes the user's rows one at a time; a username with no tokens changes nothing.
        for (UserToken token : userTokenRepository.findByUsername(username)) {
            userTokenRepository.delete(token);
        }
    }
}
