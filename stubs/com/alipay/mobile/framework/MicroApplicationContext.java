// Stand-in for mPaaS's service context (com.alipay.mobile.framework), a host no public registry serves: the
// container's services by interface name.
package com.alipay.mobile.framework;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.h5container.service.H5Service;

import java.util.HashMap;
import java.util.Map;

public class MicroApplicationContext {
    private final Map<String, Object> services = new HashMap<>();

    MicroApplicationContext() {
        services.put(ConfigService.class.getName(), new ConfigService());
        services.put(H5Service.class.getName(), new H5Service());
    }

    public Object findServiceByInterface(String name) {
        return services.get(name);
    }
}
