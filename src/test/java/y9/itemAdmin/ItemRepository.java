/*
 * Spring Data repository for Item, keyed by its String name.
 */
package y9.itemAdmin;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ItemRepository extends JpaRepository<Item, String> {
}
