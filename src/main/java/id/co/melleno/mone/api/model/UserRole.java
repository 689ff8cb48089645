/*
 * Serializable role entry for Gson with a private id, a name and a systemRole flag read from the
 * system_role key. systemRole is a primitive that starts false, so a missing key leaves it false.
 * The getters and setters pass values straight through.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRole implements Serializable {

    private String id;
    private String name;
    @SerializedName("system_role")
    private boolean systemRole = false;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSystemRole() {
        return systemRole;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSystemRole(boolean systemRole) {
        this.systemRole = systemRole;
    }
}
