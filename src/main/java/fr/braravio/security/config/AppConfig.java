/*
 * Wires the module's persistence, web layer and helpers into one Spring context. An in-memory H2
 * data source feeds a Hibernate entity manager factory, which builds the schema from the domain
 * entities. That factory then backs the JPA transaction manager and the repositories found by
 * scanning. Component scanning of the security package also picks up SecurityConfig, so loading
 * only this class brings in the security filter chain, as the tests do. Controller results are
 * rendered as JSON, and controller exceptions are answered by the exception handler bean.
 */
package fr.braravio.security.config;

import fr.braravio.rest.exception.ResourceExceptionHandler;
import fr.braravio.utils.MailerHelper;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ViewResolverRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * Persistence, MVC and the beans of the module
 */
@Configuration
@ComponentScan("fr.braravio.security")
@EnableWebMvc
@EnableJpaRepositories("fr.braravio.security.repository")
@EnableTransactionManagement(proxyTargetClass = true)
public class AppConfig extends WebMvcConfigurerAdapter {

    @Bean
    public DataSource dataSource() {
        // The database lives in memory only, so nothing survives a restart, and each new context
        // starts with empty tables.
        return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).build();
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
        // With DDL generation on, Hibernate creates the tables from the entity classes at startup,
        // so a new entity field becomes a column without any script.
        vendorAdapter.setGenerateDdl(true);
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        factory.setJpaVendorAdapter(vendorAdapter);
        // Entities are found by scanning this package, so an entity class placed elsewhere would
        // not be mapped.
        factory.setPackagesToScan("fr.braravio.security.domain");
        return factory;
    }

    @Bean
    public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        // Spring passes in the EntityManagerFactory produced by the factory bean above, so
        // transactions use the same persistence context as the repositories.
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // One SHA-256 encoder is shared by the authentication provider and the code that stores
        // passwords, so stored hashes and login checks always encode the same way.
        return new ShaPasswordEncoder(256);
    }

    @Bean
    public MailerHelper mailerHelper() {
        return new MailerHelper();
    }

    /**
     * As a HandlerExceptionResolver bean it is picked up by the dispatcher and answers controller
     * exceptions with a JSON body whose "exception" entry the web tests match.
     */
    @Bean
    public ResourceExceptionHandler resourceExceptionHandler() {
        return new ResourceExceptionHandler();
    }

    /**
     * The controllers return the value to answer, which the default view writes as JSON
     */
    @Override
    public void configureViewResolvers(ViewResolverRegistry registry) {
        MappingJackson2JsonView view = new MappingJackson2JsonView();
        // When the model holds a single attribute, its value is written directly rather than
        // wrapped in a map under its key. For example, a returned user is written as
        // {"username":...,"authorities":[...]}.
        view.setExtractValueFromSingleKeyModel(true);
        // Registered as a default view of content negotiation, so handlers need no view name to
        // get a JSON answer.
        registry.enableContentNegotiation(view);
    }
}
