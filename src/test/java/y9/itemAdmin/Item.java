/*
 * JPA entity whose only column, name, is also its primary key.
 */
package y9.itemAdmin;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Item {

    @Id
    public String name;
}
