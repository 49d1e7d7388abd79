/*
 * Manages user accounts: creation with a random salt, updates, deletion, paged listing, loading
 * users for Spring Security login, and the lost-password flow. Each lookup by login passes the
 * same string as username and as email, so a user may give either. The reset steps run in order:
 * sendLostPasswordMail stores a fresh token and date through requestPasswordChangeToken and mails
 * them. changePassword then checks that token and its age, stores the new encoded password and
 * clears both fields. Transactions are read-only unless a method is marked @Transactional.
 */
package fr.braravio.security.service;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import fr.braravio.data.service.CrudService;
import fr.braravio.data.service.PaginableService;
import fr.braravio.security.data.LostPasswordData;
import fr.braravio.security.domain.DomainUser;
import fr.braravio.security.exception.InvalidPasswordException;
import fr.braravio.security.exception.InvalidPasswordRequestTokenException;
import fr.braravio.security.exception.InvalidUsernameException;
import fr.braravio.security.exception.UserExistsException;
import fr.braravio.security.repository.DomainUserRepository;
import fr.braravio.security.web.AuthenticatedUser;
import fr.braravio.utils.MailerHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for user domains manipulation
 */
@Service
@Transactional(readOnly = true)
public class UserService implements UserDetailsService, CrudService<DomainUser, Integer>, PaginableService<DomainUser> {

    @Autowired
    private DomainUserRepository domainUserRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;
    @Autowired
    private MailerHelper mailerHelper;

    /**
     * Create a user
     *
     * @api {json} <code>POST /subscribe</code> Subscribe
     * @apiName DomainUserTransfert
     * @apiGroup Users
     * @apiDescription Subscribe as a user
     * @apiParam  id int ID of the user (GET only)
     * @apiParam  username string Username (creation only)
     * @apiParam  password string Password (creation only)
     * @apiParam  email string Mail adresse
     * @apiParam  passwordSalt Salt information (transient)
     * @apiParam  creationDate Date of creation (transient)
     * @apiParam  updateDate Date of last modification (transient)
     * @apiParamExample {json} Request-Example:
     *           {"username":"jdoe","password":"secret","email":"jdoe@mail.example"}
     *
     * @apiSuccess message The infomration
     * @apiSuccessExample Success-Response:
     *      200 OK
     *      {
     *          "id": 1,
     *          "username": "jdoe",
     *          "password": "<encoded password>",
     *          "email": "jdoe@mail.example",
     *          "passwordSalt": "<salt>",
     *          "creationDate": "2017-02-01T10:28:06.429+0000",
     *          "updateDate": null
     *      }
     *
     * @apiExceptions
     * <code>fr.braravio.security.exception.UserExistsException</code> The email/username exist
     */
    @Override
    @Transactional
    public DomainUser create(DomainUser user) {
        // Rejects the request with UserExistsException when the username or the email is already
        // taken, before any entity is built.
        checkNullUser(user);
        // Each new user gets its own random UUID salt. The builder receives the plain password
        // together with the encoder.
        DomainUser.Builder builder = new DomainUser.Builder()
                .username(user.getUsername())
                .email(user.getEmail())
                .password(user.getPassword())
                .passwordEncoder(passwordEncoder)
                .passwordSalt(UUID.randomUUID().toString());
        return domainUserRepository.save(builder.build());
    }

    @Override
    @Transactional
    public DomainUser update(DomainUser user) {
        DomainUser storedUser = domainUserRepository.findOne(user.getId());
        // A value equal to the stored encoded password means the password is unchanged. Any other
        // value is treated as a new plain password: it is checked, then encoded with the user's
        // existing salt.
        if (!storedUser.getPassword().equals(user.getPassword())) {
            DomainUser.Builder.checkPassword(user.getPassword());
            storedUser.setPassword(passwordEncoder.encodePassword(user.getPassword(), storedUser.getPasswordSalt()));
        }
        // Username and email always pass through the builder's checks, and the values those checks
        // return are what gets stored.
        storedUser.setUsername(DomainUser.Builder.checkUsername(user.getUsername()));
        storedUser.setEmail(DomainUser.Builder.checkEMail(user.getEmail()));
        return domainUserRepository.save(storedUser);
    }

    @Override
    @Transactional
    public void delete(Integer id) {
        // Goes through findByID so that an unknown id raises InvalidUsernameException before the
        // repository delete is reached.
        DomainUser user = findByID(id);
        domainUserRepository.delete(user.getId());
    }

    @Override
    public DomainUser findByID(Integer id) {
        DomainUser user = domainUserRepository.findOne(id);
        checkNotNullUser(user);
        return user;
    }

    /**
     * Sorts on a single field. An empty property falls back to id, and an empty direction to
     * Sort.DEFAULT_DIRECTION. For example, (0, 20, null, "desc") gives the first 20 users ordered
     * by id descending. An unrecognised direction name makes fromString throw
     * IllegalArgumentException.
     */
    public Page<DomainUser> findAll(int page, int size, String property, String directionName) {
        Sort.Direction direction = Sort.DEFAULT_DIRECTION;
        if (Strings.isNullOrEmpty(property)) {
            property = "id";
        }
        if (!Strings.isNullOrEmpty(directionName)) {
            direction = Sort.Direction.fromString(directionName);
        }
        PageRequest request = new PageRequest(page, size, new Sort(new Sort.Order(direction, property)));
        return domainUserRepository.findAll(null, request);
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        List<GrantedAuthority> authorities = Lists.newArrayList();
        // The login string is matched against both the username and the email columns.
        DomainUser user = domainUserRepository.findByUsernameOrEmail(username, username);
        if (user == null) {
            throw new UsernameNotFoundException(username);
        }
        maybeAddAdminGrants(authorities, user);
        // Wrapping the entity lets SessionUtils recover the DomainUser from the security principal
        // later.
        return new AuthenticatedUser(user, authorities);
    }

    @Transactional
    public LostPasswordData requestPasswordChangeToken(String username, Date date) {
        DomainUser user = domainUserRepository.findByUsernameOrEmail(username, username);
        checkNotNullUser(user);
        // A new random token replaces any earlier one, so only the most recently mailed token can
        // pass changePassword.
        user.setPasswordRequestToken(UUID.randomUUID().toString());
        user.setPasswordRequestDate(date);
        domainUserRepository.save(user);
        return new LostPasswordData(user.getEmail(), user.getPasswordRequestToken());
    }

    @Transactional
    public void changePassword(String username, String token, String newPassword, String newPasswordConfirmed) {
        DomainUser user = domainUserRepository.findByUsernameOrEmail(username, username);
        checkNotNullUser(user);
        if (user.getPasswordRequestToken() == null) {
            throw new InvalidPasswordRequestTokenException();
        }
        // Expiry compares calendar days only. A token requested on day D is accepted through day
        // D+1, because on D+1 the check compares D with D. It is rejected from day D+2 on.
        boolean tokenExpired = LocalDate.now().minusDays(1).isAfter(LocalDate.fromDateFields(user.getPasswordRequestDate()));
        if (!user.getPasswordRequestToken().equals(token) || tokenExpired) {
            throw new InvalidPasswordRequestTokenException();
        }
        if (!newPassword.equals(newPasswordConfirmed)) {
            throw new InvalidPasswordException();
        }
        DomainUser.Builder.checkPassword(newPassword);
        user.setPassword(passwordEncoder.encodePassword(newPassword, user.getPasswordSalt()));
        // Clearing the token and date makes each token single-use: a second attempt finds no token
        // and fails the null check.
        user.setPasswordRequestDate(null);
        user.setPasswordRequestToken(null);
        domainUserRepository.save(user);
    }

    @Transactional
    public LostPasswordData sendLostPasswordMail(String username, Locale locale) {
        Map<String, Object> model = Maps.newHashMap();
        LostPasswordData data = requestPasswordChangeToken(username, new Date());
        model.put("passwordData", data);
        // The mail goes to the stored email rather than the submitted login. It is sent with the
        // key "lostPassword", the locale, and a model whose "passwordData" entry carries the email
        // and the token.
        mailerHelper.send(data.getEmail(), "lostPassword", locale, model);
        return data;
    }

    private void maybeAddAdminGrants(List<GrantedAuthority> authorities, DomainUser user) {
        // Admin rights rest only on the id: the user with id 1 gets the "admin" authority, and
        // every other user gets none.
        if (user.getId() == 1) {
            authorities.add(new SimpleGrantedAuthority("admin"));
        }
    }

    private void checkNotNullUser(DomainUser user) {
        if (user == null) {
            throw new InvalidUsernameException();
        }
    }

    /**
     * Passes only when neither the username nor the email is already taken; a match on either
     * raises UserExistsException.
     */
    private void checkNullUser(DomainUser user) {
        if (domainUserRepository.findByUsernameOrEmail(user.getUsername(), user.getEmail()) != null) {
            throw new UserExistsException();
        }
    }
}
