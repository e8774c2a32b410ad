/*
 * Holds a status code, a message and a RoleTypeInfo list. RoleTypeInfo is non-static, so
 * constructing one needs an enclosing RoleTypeResp.
 */
package com.quavario.partner.data;

import java.util.List;

public class RoleTypeResp {
    public int code;
    public String msg;
    public List<RoleTypeInfo> data;

    public class RoleTypeInfo {

        public int role_id;
        public String role;
        public boolean isSelect;
    }
}
