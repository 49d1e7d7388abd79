/*
 * Sets up authentication and the HTTP access rules. Logins go through a DAO provider that loads
 * the user from UserService, then hashes the given password with the shared encoder and that
 * user's stored salt before comparing. Remember-me uses persistent tokens kept through
 * UserTokenService. Because this is a @Configuration class, repeated calls to rememberMeServices()
 * and authenticationManagerBean() return the same singletons. As a result, the login filter and
 * the filter chain issue and accept the same cookies. Only the listed paths are open; any other
 * unauthenticated request is forwarded to /accessDenied.
 */
package fr.braravio.security.config;

import fr.braravio.security.service.UserService;
import fr.braravio.security.service.UserTokenService;
import fr.braravio.security.web.CustomUsernamePasswordAuthenticationFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.authentication.dao.ReflectionSaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.access.AccessDeniedHandlerImpl;
import org.springframework.security.web.authentication.rememberme.PersistentTokenBasedRememberMeServices;

/**
 * The security filter chain (bean springSecurityFilterChain, which CustomDelegatingFilterProxy calls),
 * the authentication against UserService and the remember-me cookie
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * The remember-me services and the rememberMe() configuration must share this key, or cookies
     * issued at login would not be accepted by the chain.
     */
    private static final String REMEMBER_ME_KEY = "fr.braravio.security";
    /**
     * The path is used three ways: it is permitted, it is the error page for denied access, and it
     * is the forward target of the entry point. It must stay in permitAll so that a direct request
     * to it is answered.
     */
    private static final String ACCESS_DENIED = "/accessDenied";
    @Autowired
    private UserService userService;
    @Autowired
    private UserTokenService userTokenService;
    @Autowired
    private PasswordEncoder passwordEncoder;

    @Bean
    public DaoAuthenticationProvider authenticationProvider() {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userService);
        provider.setPasswordEncoder(passwordEncoder);
        ReflectionSaltSource saltSource = new ReflectionSaltSource();
        // The salt is read by reflection from the passwordSalt property of the user object that
        // userService returns, so renaming that property breaks every login.
        saltSource.setUserPropertyToUse("passwordSalt");
        provider.setSaltSource(saltSource);
        return provider;
    }

    @Bean
    public PersistentTokenBasedRememberMeServices rememberMeServices() {
        // Series and token values are stored through userTokenService, and users are reloaded
        // through userService when a cookie comes back.
        return new PersistentTokenBasedRememberMeServices(REMEMBER_ME_KEY, userService, userTokenService);
    }

    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        // Exposes the manager built from configure(AuthenticationManagerBuilder) as a bean, so the
        // login filter and the tests can authenticate directly.
        return super.authenticationManagerBean();
    }

    /**
     * Called by LoginController, not part of the filter chain
     */
    @Bean
    public CustomUsernamePasswordAuthenticationFilter authenticationFilter() throws Exception {
        CustomUsernamePasswordAuthenticationFilter filter = new CustomUsernamePasswordAuthenticationFilter();
        // Inside this configuration class these calls return the container's singletons rather
        // than new instances.
        filter.setAuthenticationManager(authenticationManagerBean());
        filter.setRememberMeServices(rememberMeServices());
        return filter;
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) {
        // This provider is the manager's only provider, so every authentication goes through
        // UserService and the salted encoder.
        auth.authenticationProvider(authenticationProvider());
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        AccessDeniedHandlerImpl accessDeniedHandler = new AccessDeniedHandlerImpl();
        accessDeniedHandler.setErrorPage(ACCESS_DENIED);
        // CSRF is off so JSON and form posts need no token. The logout filter is off so /logout
        // reaches a handler instead of being intercepted. The entry point forwards rather than
        // redirects, so the client gets the /accessDenied answer in the same response.
        http.csrf().disable()
                .logout().disable()
                .authorizeRequests()
                .antMatchers("/login", "/logout", "/subscribe", "/lostPassword", "/changePassword", ACCESS_DENIED).permitAll()
                .anyRequest().authenticated()
                .and().exceptionHandling()
                .authenticationEntryPoint((request, response, exception) -> request.getRequestDispatcher(ACCESS_DENIED).forward(request, response))
                .accessDeniedHandler(accessDeniedHandler)
                .and().rememberMe().rememberMeServices(rememberMeServices()).key(REMEMBER_ME_KEY);
    }
}
