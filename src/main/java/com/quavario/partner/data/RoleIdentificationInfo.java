/*
 * Groups a status code, a message, a RoleStatusResp of store, manager and customer strings, and a
 * RoleTypeInfo, all as public fields with no logic.
 */
package com.quavario.partner.data;

public class RoleIdentificationInfo {

    public int code;
    public RoleStatusResp data;
    public String msg;
    public RoleTypeResp.RoleTypeInfo role;

    /**
     * This is a non-static inner class, so an instance can only be created with an enclosing
     * RoleIdentificationInfo.
     */
    public class RoleStatusResp {

        public String flagship_store_name;
        public String flagship_store_id;
        public String manager_name;
        public String manager_identity_card;
        public String customer_mobile;
        public String user_id;
        public String customer_code;

    }
}
