// Stand-in for the platform's tenant data source: one tenant, whose database is the one defaultDataSource reaches.
package net.risesoft.y9.tenant;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.stereotype.Component;

@Component("y9TenantDataSource")
public class Y9TenantDataSource extends DelegatingDataSource {

    public Y9TenantDataSource(@Qualifier("defaultDataSource") DataSource defaultDataSource) {
        super(defaultDataSource);
    }
}
