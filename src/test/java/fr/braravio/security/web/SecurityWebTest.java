/*
 * Drives the HTTP API through MockMvc with the real security filter chain added, so access rules,
 * forwards to /accessDenied, remember-me cookies and JSON error bodies are checked as a client
 * would see them. Each test method gets a new context and an empty database. A 404 on /account
 * shows a request was authenticated but had no handler, while a forward to /accessDenied shows it
 * was not authenticated.
 */
package fr.braravio.security.web;

import static org.hamcrest.CoreMatchers.endsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import fr.braravio.security.config.AppConfig;
import fr.braravio.security.service.UserService;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = AppConfig.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
public class SecurityWebTest {

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private Filter springSecurityFilterChain;
    @Autowired
    private UserService userService;
    private MockMvc mvc;

    @Before
    public void setUp() {
        // Without adding this filter, MockMvc would bypass security and every request would reach
        // the controllers unauthenticated.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
    }

    private ResultActions subscribe(String username, String email, MockHttpSession session) throws Exception {
        // The JSON is built by concatenation, so the values passed in must not contain quotes.
        String user = "{\"username\":\"" + username + "\",\"password\":\"secret\",\"email\":\"" + email + "\"}";
        return mvc.perform(post("/subscribe").session(session).contentType(MediaType.APPLICATION_JSON).content(user));
    }

    private ResultActions login(String username, String password) throws Exception {
        // The remember-me parameter asks the remember-me services to issue a cookie when the login
        // succeeds.
        return mvc.perform(post("/login").param("username", username).param("password", password).param("remember-me", "true"));
    }

    private static ResultActions andException(ResultActions result, String exceptionClass) throws Exception {
        // The exception entry holds the fully qualified class name, so only its ending is matched.
        return result.andExpect(jsonPath("$.exception", endsWith(exceptionClass)));
    }

    @Test
    public void subscribeLogsTheNewUserIn() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Subscribing logs the new user into the given session. In a fresh database the first
        // subscriber gets "admin", while the next one, bob, gets no authorities.
        subscribe("jdoe", "jdoe@mail.example", session).andExpect(status().isOk())
                .andExpect(content().string("{\"username\":\"jdoe\",\"authorities\":[\"admin\"]}"));
        mvc.perform(get("/account").session(session)).andExpect(status().isNotFound());
        subscribe("bob", "bob@mail.example", new MockHttpSession()).andExpect(content().string("{\"username\":\"bob\",\"authorities\":[]}"));
    }

    @Test
    public void subscribeRejectsAnExistingUserAndABadEmail() throws Exception {
        subscribe("jdoe", "jdoe@mail.example", new MockHttpSession());
        // A repeated username and a repeated email are both rejected with UserExistsException.
        andException(subscribe("jdoe", "other@mail.example", new MockHttpSession()), "UserExistsException");
        andException(subscribe("other", "jdoe@mail.example", new MockHttpSession()), "UserExistsException");
        andException(subscribe("bob", "bob.mail.example", new MockHttpSession()), "InvalidEmailException");
    }

    @Test
    public void loginWithRememberMeLogsInLaterRequestsByTheCookie() throws Exception {
        subscribe("jdoe", "jdoe@mail.example", new MockHttpSession());
        // The login accepts the email as the username. A later failed login by username shows that
        // plain usernames are accepted too.
        Cookie rememberMe = login("jdoe@mail.example", "secret").andExpect(status().isOk())
                .andExpect(content().string("{\"username\":\"jdoe\",\"authorities\":[\"admin\"]}"))
                .andReturn().getResponse().getCookie("remember-me");
        // The cookie alone authenticates this request: it reaches the dispatcher and gets 404
        // instead of being forwarded.
        mvc.perform(get("/account").cookie(rememberMe)).andExpect(status().isNotFound());
        // A failed login must not leave a remember-me cookie.
        andException(login("jdoe", "wrong"), "BadCredentialsException").andExpect(cookie().doesNotExist("remember-me"));
    }

    @Test
    public void requestWithoutLoginIsDenied() throws Exception {
        // An anonymous request hits the entry point and is forwarded, not redirected.
        mvc.perform(get("/account")).andExpect(forwardedUrl("/accessDenied"));
        // Requesting the permitted error path directly answers 403 with InvalidSessionException.
        andException(mvc.perform(get("/accessDenied")).andExpect(status().isForbidden()), "InvalidSessionException");
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        MockHttpSession session = new MockHttpSession();
        subscribe("jdoe", "jdoe@mail.example", session);
        // Logout answers an empty JSON object, and the same session is then treated as anonymous.
        mvc.perform(get("/logout").session(session)).andExpect(status().isOk()).andExpect(content().string("{}"));
        mvc.perform(get("/account").session(session)).andExpect(forwardedUrl("/accessDenied"));
    }

    @Test
    public void lostPasswordMailsATokenThatChangesThePassword() throws Exception {
        subscribe("jdoe", "jdoe@mail.example", new MockHttpSession());
        mvc.perform(post("/lostPassword").param("username", "jdoe")).andExpect(content().string("{\"value\":\"jdoe\"}"));
        // The token is read from the database because the mail only goes to the log. The first
        // user saved to an empty identity table has id 1.
        String token = userService.findByID(1).getPasswordRequestToken();
        // The user is identified by email plus token. A successful change also logs the user in,
        // so the answer is that user's public view.
        mvc.perform(post("/changePassword").param("email", "jdoe@mail.example").param("token", token)
                .param("newPassword", "changed").param("newPasswordConfirmed", "changed"))
                .andExpect(content().string("{\"username\":\"jdoe\",\"authorities\":[\"admin\"]}"));
        // After the change, the old password no longer works.
        andException(login("jdoe", "secret"), "BadCredentialsException");
        login("jdoe", "changed").andExpect(status().isOk());
        // An unknown username for a lost password fails with InvalidUsernameException.
        andException(mvc.perform(post("/lostPassword").param("username", "nobody")), "InvalidUsernameException");
    }
}
