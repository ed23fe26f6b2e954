/*
 * Starts the Spring Boot application, scanning components in both the y9 and net.risesoft.y9
 * packages.
 */
package y9;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = {"y9", "net.risesoft.y9"})
public class ItemAdminApplication {

    public static void main(String[] args) {
        SpringApplication.run(ItemAdminApplication.class, args);
    }
}
