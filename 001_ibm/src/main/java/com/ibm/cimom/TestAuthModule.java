/*
 * Checks logins against a fixed in-memory table of six user names that share one password, and
 * maps five of those names to roles. init creates both maps, so it must be called before
 * getAuthRole.
 */
package com.ibm.cimom;

import java.util.HashMap;

public class TestAuthModule implements AuthModule {
    HashMap m_users;
    HashMap m_roles;

    public void init() {
        m_users = new HashMap();
        m_roles = new HashMap();
        m_users.put("test", "test");
        m_users.put("admin", "test");
        m_users.put("operator", "test");
        m_users.put("backup", "test");
        m_users.put("monitor", "test");
        m_users.put("nouser", "test");

        m_roles.put("test", RoleLevel.ADMIN_ROLE);
        m_roles.put("admin", RoleLevel.ADMIN_ROLE);
        m_roles.put("operator", RoleLevel.OPERATOR_ROLE);
        m_roles.put("backup", RoleLevel.BACKUP_ROLE);
        m_roles.put("monitor", RoleLevel.MONITOR_ROLE);
    }

    public String getAuthRole(String digest, String user, String authStr,
            int authType) {
        // only basic authentication (type 0) is supported
        if (authType != 0) {
            System.out
                    .println("TestAuthModule can only authenticate/authorize using basic authentication");
            return null;
        }
        // An unknown user or a mismatched authStr gives null. A user who passes but has no role
        // entry, such as "nouser", gets NO_ROLE.
        String pw = (String) m_users.get(user);
        String role = (String) m_roles.get(user);
        if (pw == null || !pw.equals(authStr)) {
            return null;
        }
        if (role != null) {
            return role;
        }
        return RoleLevel.NO_ROLE;
    }
}
