// Stand-in for the maker's fr.braravio.data module, which no registry serves: the call UserService implements.
package fr.braravio.data.service;

import org.springframework.data.domain.Page;

public interface PaginableService<T> {

    Page<T> findAll(int page, int size, String property, String directionName);
}
