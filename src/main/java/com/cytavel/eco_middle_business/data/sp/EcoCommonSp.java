package com.cytavel.eco_middle_business.data.sp;

import com.cytavel.eco.data.sp.EcoSpConfig;
import com.cytavel.vehicleplatform.sp.SpKey;

/**
 * The eco business's stored values: {@link #commonSp} in the eco file, {@link #commonHitchSp} in the
 * hitch file, each an interface backed by EcoSpConfig's proxy.
 */
public final class EcoCommonSp {

    public interface Common {
        @SpKey("eco_driver_auth_status")
        int getDriverAuthStatus();

        @SpKey("eco_driver_auth_status")
        void setDriverAuthStatus(int status);

        @SpKey("eco_common_config")
        void saveCommonConfig(String json);

        @SpKey("eco_common_config")
        String getCommonConfig();

        /** The same stored config as {@link #getCommonConfig()}. */
        @SpKey("eco_common_config")
        String getConfigJson();

        @SpKey("eco_open_city_version")
        String getOpenCityVersion();

        @SpKey("eco_open_cities")
        void saveOpenCities(String json);

        @SpKey("eco_open_cities")
        String getOpenCities();

        @SpKey("eco_carpool_city_version")
        void saveCarpoolCityVersion(String version);

        /** The version of the saved carpool city list. */
        @SpKey("eco_carpool_city_version")
        String getCityVersion();

        @SpKey("eco_carpool_cities")
        void saveCarpoolCities(String json);

        @SpKey("eco_carpool_cities")
        String getCarpoolCities();

        @SpKey("eco_grey_config")
        void setGreyConfig(String json);

        @SpKey("eco_grey_config")
        String getGreyConfig();

        @SpKey("hitch_grey_config")
        void setHitchGreyConfig(String json);

        @SpKey("hitch_grey_config")
        String getHitchGreyConfig();
    }

    public interface Hitch {
        @SpKey("hitch_passenger_page_info")
        String getPassengerPageInfo();
    }

    public static final Common commonSp = EcoSpConfig.INSTANCE.createEcoSp(Common.class);

    public static final Hitch commonHitchSp = EcoSpConfig.INSTANCE.createHitchSp(Hitch.class);

    public static Common getCommonSp() {
        return commonSp;
    }

    private EcoCommonSp() {
    }
}
