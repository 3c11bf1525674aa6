/*
 * Holds one role's server and character data. Every field is a String, including number-like ones
 * such as level, gold, diamond and combat. toString lists all twelve fields in declaration order
 * as name='value', and a field that was never set prints as null.
 */
package com.ixtalor.open;

/**
 * 区服角色信息
 */
public class UpdateRoleInfo {
    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    /**
     * Kept as text, so no numeric check or range applies here.
     */
    private String rolelevel;
    private String roleviplevel;
    private String rolegold;
    private String rolediamond;
    private String roleprofession;
    private String reincarnationlevel;
    private String combat;
    /**
     * A free-form String carried with the role data; nothing in this class reads or parses it.
     */
    private String extend;

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRoleviplevel() {
        return roleviplevel;
    }

    public void setRoleviplevel(String roleviplevel) {
        this.roleviplevel = roleviplevel;
    }

    public String getRolegold() {
        return rolegold;
    }

    public void setRolegold(String rolegold) {
        this.rolegold = rolegold;
    }

    public String getRolediamond() {
        return rolediamond;
    }

    public void setRolediamond(String rolediamond) {
        this.rolediamond = rolediamond;
    }

    public String getRoleprofession() {
        return roleprofession;
    }

    public void setRoleprofession(String roleprofession) {
        this.roleprofession = roleprofession;
    }

    public String getReincarnationlevel() {
        return reincarnationlevel;
    }

    public void setReincarnationlevel(String reincarnationlevel) {
        this.reincarnationlevel = reincarnationlevel;
    }

    public String getCombat() {
        return combat;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // With only serverid set to "1", the result starts with UpdateRoleInfo{serverid='1',
        // servername='null', and the remaining ten fields follow the same pattern.
        return "UpdateRoleInfo{" +
                "serverid='" + serverid + '\'' +
                ", servername='" + servername + '\'' +
                ", roleid='" + roleid + '\'' +
                ", rolename='" + rolename + '\'' +
                ", rolelevel='" + rolelevel + '\'' +
                ", roleviplevel='" + roleviplevel + '\'' +
                ", rolegold='" + rolegold + '\'' +
                ", rolediamond='" + rolediamond + '\'' +
                ", roleprofession='" + roleprofession + '\'' +
                ", reincarnationlevel='" + reincarnationlevel + '\'' +
                ", combat='" + combat + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
