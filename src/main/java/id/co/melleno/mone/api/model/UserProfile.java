/*
 * Holds a user's account data as parsed by Gson. That covers the identity fields, password and old
 * password, the linked EmployeeData, a list of UserRole and a Shift. getInvalidData joins these
 * parts by walking a fixed order of required values across the profile, its employee and its
 * shift, and reports the missing ones as key strings. The setters only store values; no checking
 * happens until getInvalidData is called.
 */
package id.co.melleno.mone.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserProfile implements Serializable {

    @SerializedName("id") public String id;
    public String username;
    public String password;
    @SerializedName("old_password")
    public String oldPassword;
    @SerializedName("full_name") public String fullName;
    public String avatar;
    @SerializedName("device_id") public String deviceId;
    public EmployeeData employee;
    @SerializedName("roles") public List<UserRole> roles;
    public Shift shift;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public EmployeeData getEmployee() {
        return employee;
    }

    public List<UserRole> getRoles() {
        return roles;
    }

    public Shift getShift() {
        return shift;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmployee(EmployeeData employee) {
        this.employee = employee;
    }

    public void setRoles(List<UserRole> roles) {
        this.roles = roles;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    /**
     * Returns the keys of missing data. The checks from employee through relationship stop at the
     * first failure and report just that one key. Only when all of them pass are the relationship
     * entries examined, and that step can add several keys. Emptiness uses TextUtils.isEmpty
     * without trimming, so a value of spaces passes. The fullname check reads this profile's
     * fullName, not employee.name.
     */
    public List<String> getInvalidData() {
        List<String> invalidFields = new ArrayList<>();
        String invalidField = null;
        // A null employee skips every other check, so the result is exactly ["employee"].
        if (employee == null) {
            invalidField = "employee";
        } else {
            if (TextUtils.isEmpty(fullName)) {
                invalidField = "fullname";
            } else if (TextUtils.isEmpty(employee.birthDate)) {
                invalidField = "birth_date";
            } else if (TextUtils.isEmpty(employee.gender)) {
                invalidField = "gender";
            } else if (TextUtils.isEmpty(employee.identityNumber)) {
                invalidField = "identity_number";
            } else if (TextUtils.isEmpty(employee.email)) {
                invalidField = "email";
            } else if (TextUtils.isEmpty(employee.code)) {
                invalidField = "nomor_induk_karyawan";
            } else if (shift == null) {
                invalidField = "shift";
            } else if(TextUtils.isEmpty(shift.shiftStart)) {
                invalidField = "shift_start";
            } else if(TextUtils.isEmpty(shift.shiftEnd)) {
                invalidField = "shift_end";
            } else if(TextUtils.isEmpty(employee.joinDate)) {
                invalidField = "join_date";
            } else if(TextUtils.isEmpty(employee.phoneNumber)) {
                invalidField = "phone_number";
            } else if(TextUtils.isEmpty(employee.address)) {
                invalidField = "address";
            } else if(employee.relationships == null) {
                invalidField = "relationship";
            } else {
                List<Map<String, Object>> relationships = employee.getRelationships();
                boolean urgentContactComplete = false;
                // Example: an empty list adds relationships. Because no urgent contact was seen,
                // urgent_contact is then added too, giving ["relationships", "urgent_contact"].
                if (relationships.size() == 0) {
                    invalidFields.add("relationships");
                } else {
                    for (Map<String, Object> relationship : relationships) {
                        if (relationship.containsKey("relationship") && "urgent_contact".equals((String) relationship.get("relationship"))) {
                            // The flag turns true as soon as any urgent_contact entry exists,
                            // filled or not. Gaps in that entry are reported by the name and phone
                            // checks that follow. Each incomplete urgent entry adds its own keys,
                            // so two such entries can add urgent_contact_name twice.
                            urgentContactComplete = true;
                            boolean nameComplete = relationship.containsKey("name") && !TextUtils.isEmpty((String) relationship.get("name"));
                            if (!nameComplete) {
                                invalidFields.add("urgent_contact_name");
                            }
                            boolean phoneComplete = relationship.containsKey("phone_number") && !TextUtils.isEmpty((String) relationship.get("phone_number"));
                            if (!phoneComplete) {
                                invalidFields.add("urgent_contact_phone_number");
                            }
                        }
                    }
                }
                if (!urgentContactComplete) {
                    invalidFields.add("urgent_contact");
                }
            }
        }
        // invalidField is still null when the relationship step ran, so nothing is added in that
        // case. Otherwise the single first failure is appended to a list that is still empty.
        if (invalidField != null) {
            invalidFields.add(invalidField);
        }
        return invalidFields;
    }

}
