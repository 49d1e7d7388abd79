// Stand-in for the maker's fr.braravio.data module, which no registry serves: the calls UserService implements.
package fr.braravio.data.service;

public interface CrudService<T, ID> {

    T create(T entity);

    T update(T entity);

    void delete(ID id);

    T findByID(ID id);
}
