/*
 * Spring Data repository for remember-me UserToken rows. A row is found by its series for one
 * login, or by username to remove all of a user's rows.
 */
package fr.braravio.security.repository;

import fr.braravio.security.domain.UserToken;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface UserTokenRepository extends CrudRepository<UserToken, Integer>, JpaSpecificationExecutor<UserToken> {

    UserToken findBySeries(String series);

    List<UserToken> findByUsername(String username);
}
