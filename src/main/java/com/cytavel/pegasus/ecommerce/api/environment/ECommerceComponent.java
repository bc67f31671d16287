/*
 * Process-wide singleton that stores an environment name set by callers and asks EnvironmentManger
 * for the EBIKE server and H5 environments on every call, caching neither. The envName field is
 * plain mutable state with no locking, so setEnvName must run before readers such as
 * ECommerceH5Helper.getEnvPrefix.
 */
package com.cytavel.pegasus.ecommerce.api.environment;

import com.cytavel.gateway.EnvironmentManger;
import com.cytavel.gateway.basic.environment.AbstractBaseH5Environment;
import com.cytavel.gateway.basic.environment.AbstractBaseServerEnvironment;
import com.cytavel.gateway.enviroment.BizTypeEnum;

public class ECommerceComponent {
    private String envName;

    private ECommerceComponent() {

    }

    public static ECommerceComponent getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setEnvName(String envName) {
        this.envName = envName;
    }

    public AbstractBaseServerEnvironment getServerEnvironment() {
        return EnvironmentManger.getInstance().getServerEnvironment(BizTypeEnum.EBIKE.getBizType());
    }

    public AbstractBaseH5Environment getH5Environment() {
        return EnvironmentManger.getInstance().getH5Environment(BizTypeEnum.EBIKE.getBizType());
    }

    public String getEnvName() {
        return this.envName;
    }

    private static class InstanceHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so the instance is
         * created lazily, and class initialization makes that creation thread-safe.
         */
        private static ECommerceComponent INSTANCE = new ECommerceComponent();
    }
}
