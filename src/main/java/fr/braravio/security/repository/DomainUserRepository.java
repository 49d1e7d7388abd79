/*
 * Spring Data repository for DomainUser rows keyed by Integer, read-only transactional by default.
 * Its queries are derived from the method names, so renaming a method changes its query.
 */
package fr.braravio.security.repository;

import fr.braravio.security.domain.DomainUser;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository for users
 */
@Transactional(readOnly = true)
public interface DomainUserRepository extends CrudRepository<DomainUser, Integer>, JpaSpecificationExecutor<DomainUser> {

    /**
     * Matches a user whose username equals the first argument or whose email equals the second.
     * UserService passes the same login string as both arguments.
     */
    DomainUser findByUsernameOrEmail(String username, String email);

    DomainUser findByUsernameAndPassword(String username, String password);
}
