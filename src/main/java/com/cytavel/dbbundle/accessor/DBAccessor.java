/*
 * Holds two accessors over the app database: a user store and a reader for one record value. Both
 * call DBHelper.getInstance on every read or write, so DBHelper.init must have run before their
 * methods are used, though not before getInstance here. All the user getters return the same
 * object. Login info is stored as raw text and is also split into separate keys, which the other
 * getters read back.
 */
package com.cytavel.dbbundle.accessor;

import android.text.TextUtils;

import com.cytavel.dbbundle.DBHelper;
import com.cytavel.dbbundle.accessor.inter.RecordDBAccessor;
import com.cytavel.dbbundle.accessor.inter.UserDBAccessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry to the data kept in the app database (DBHelper). The user accessor is reachable under
 * all the names the bundles use for it.
 */
public class DBAccessor {

    /**
     * Created eagerly when the class loads; building it does not touch the database.
     */
    private static final DBAccessor INSTANCE = new DBAccessor();

    private final UserDBAccessor user = new UserStore();

    /**
     * Reads the single value kept under space "record" and key "record", or null when none exists.
     */
    private final RecordDBAccessor record = () -> DBHelper.getInstance().get("record", "record");

    private DBAccessor() {
    }

    public static DBAccessor getInstance() {
        return INSTANCE;
    }

    public static DBAccessor get() {
        return INSTANCE;
    }

    public UserDBAccessor getUserDBAccessor() {
        return user;
    }

    public UserDBAccessor userDBAccessor() {
        return user;
    }

    public UserDBAccessor getUserAccessor() {
        return user;
    }

    public UserDBAccessor userAccessor() {
        return user;
    }

    public UserDBAccessor getUserInfoAccessor() {
        return user;
    }

    public UserDBAccessor getUserInfo() {
        return user;
    }

    public UserDBAccessor getUserDetailInfo() {
        return user;
    }

    public UserDBAccessor getLoginInfoDao() {
        return user;
    }

    public RecordDBAccessor getRecordDB() {
        return record;
    }

    /**
     * The user's values, each under its own key in the "user" space. The user id is the login
     * JSON's userId, or its guid when it has none.
     */
    private static final class UserStore implements UserDBAccessor {

        private static final String SPACE = "user";

        private static String read(String key) {
            return DBHelper.getInstance().get(SPACE, key);
        }

        private static void write(String key, String value) {
            DBHelper.getInstance().put(SPACE, key, value);
        }

        /**
         * Returns the first name present with a non-null value, as text: {"userGuid":"u1"} read
         * with guid, userGuid gives "u1". Returns null when no name matches.
         */
        private static String field(JSONObject json, String... names) {
            for (String name : names) {
                if (json.has(name) && !json.isNull(name)) {
                    return json.optString(name);
                }
            }
            return null;
        }

        @Override
        public String getLoginInfo() {
            return read("loginInfo");
        }

        /**
         * Synchronized so two concurrent calls do not interleave their key writes.
         */
        @Override
        public synchronized void updateLoginInfo(String loginInfoJson) {
            // The raw text is written first, so empty or unparsable input still replaces the
            // stored login info while the split keys from an earlier login stay as they are.
            write("loginInfo", loginInfoJson);
            if (TextUtils.isEmpty(loginInfoJson)) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(loginInfoJson);
            } catch (JSONException e) {
                return;
            }
            String guid = field(json, "guid", "userGuid");
            // A field missing from the JSON writes null, which removes the key, so values from a
            // previous login do not survive.
            write("guid", guid);
            write("token", field(json, "token"));
            write("ticket", field(json, "ticket"));
            String userId = field(json, "userId");
            // For example, {"guid":"g7"} with no userId stores userId "g7".
            write("userId", userId != null ? userId : guid);
            write("newId", field(json, "newId", "userNewId"));
            String mobile = field(json, "mobile");
            write("mobile", mobile);
            // lastLoginAccount changes only when mobile is non-empty; nothing in this store clears
            // it.
            if (!TextUtils.isEmpty(mobile)) {
                write("lastLoginAccount", mobile);
            }
        }

        @Override
        public String getToken() {
            return read("token");
        }

        @Override
        public void clearToken() {
            // Writing null removes the token row, so getToken then returns null.
            write("token", null);
        }

        @Override
        public String getTicket() {
            return read("ticket");
        }

        @Override
        public String getUserGuid() {
            return read("guid");
        }

        @Override
        public String getUserId() {
            return read("userId");
        }

        @Override
        public String getNewId() {
            return read("newId");
        }

        @Override
        public String getMobile() {
            return read("mobile");
        }

        @Override
        public void updateMobile(String mobile) {
            // Replaces only the mobile and leaves lastLoginAccount as it was; null removes the
            // mobile.
            write("mobile", mobile);
        }

        @Override
        public String getLastLoginAccount() {
            return read("lastLoginAccount");
        }
    }
}
