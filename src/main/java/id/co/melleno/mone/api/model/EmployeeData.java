/*
 * Holds an employee record that Gson fills from JSON, with @SerializedName giving the snake_case
 * keys. The class implements Serializable, as does its nested SimpleObject. Plain getters and
 * setters wrap public fields, so a caller can use either route and reaches the same state. Two
 * checks read that state. isCompletePersonalInformation tests the personal and tax text fields
 * after trimming. isCompleteContactInformation tests phone, address and the urgent_contact entries
 * in relationships. Neither check writes to the object, so they can run in any order and be
 * repeated.
 */
package id.co.melleno.mone.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.util.AppUtilsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmployeeData implements Serializable {

    @SerializedName("id") public String id;
    @SerializedName("code") public String code;
    @SerializedName("name") public String name;
    @SerializedName("email") public String email;
    @SerializedName("phone_number") public String phoneNumber;
    public String bio;
    public String gender;
    public String address;
    @SerializedName("birth_date") public String birthDate;
    @SerializedName("photo_url") public String photoUrl;
    @SerializedName("identity_number") public String identityNumber;
    @SerializedName("identity_type") public String identityType;
    @SerializedName("tax_name")
    public String taxName;
    @SerializedName("tax_number")
    public String taxNumber;
    /**
     * Branch, department, designation, supervisor and level each appear twice, as an id string and
     * as a SimpleObject. Each setter changes only its own field and never the partner, so code
     * that updates one half must keep the pair in step itself.
     */
    @SerializedName("main_branch") public SimpleObject mainBranch;
    /**
     * When the JSON omits this key, Gson leaves the list null, so readers must handle null as well
     * as empty.
     */
    @SerializedName("branches") public List<BranchLocation> branches;
    @SerializedName("main_branch_id") public String mainBranchId;
    @SerializedName("department_id") public String departmentId;
    @SerializedName("designation_id") public String designationId;
    @SerializedName("supervisor_id") public String supervisorId;
    @SerializedName("level_id") public String levelId;
    @SerializedName("department") public SimpleObject department;
    @SerializedName("designation") public SimpleObject designation;
    @SerializedName("supervisor") public SimpleObject supervisor;
    @SerializedName("level") public SimpleObject level;
    @SerializedName("join_date") public String joinDate;
    @SerializedName("expiration_date") public String expirationDate;
    @SerializedName("leave_date") public String leaveDate;
    @SerializedName("contract_type") public String contractType;
    @SerializedName("member_status") public String memberStatus;
    /**
     * Each map is one related person as parsed JSON. The checks read the keys relationship, name
     * and phone_number and cast their values to String, so a non-String value under those keys
     * throws ClassCastException. The list is null when the JSON has no such key.
     */
    public List<Map<String, Object>> relationships;
    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBio() {
        return bio;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getIdentityType() {
        return identityType;
    }

    public SimpleObject getMainBranch() {
        return mainBranch;
    }

    public List<BranchLocation> getBranches() {
        return branches;
    }

    public String getMainBranchId() {
        return mainBranchId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDesignationId() {
        return designationId;
    }

    public String getSupervisorId() {
        return supervisorId;
    }

    public String getLevelId() {
        return levelId;
    }

    public SimpleObject getDepartment() {
        return department;
    }

    public SimpleObject getDesignation() {
        return designation;
    }

    public SimpleObject getSupervisor() {
        return supervisor;
    }

    public SimpleObject getLevel() {
        return level;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getContractType() {
        return contractType;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public List<Map<String, Object>> getRelationships() {
        return relationships;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public String getTaxName() {
        return taxName;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public void setMainBranch(SimpleObject mainBranch) {
        this.mainBranch = mainBranch;
    }

    public void setBranches(List<BranchLocation> branches) {
        this.branches = branches;
    }

    public void setMainBranchId(String mainBranchId) {
        this.mainBranchId = mainBranchId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDesignationId(String designationId) {
        this.designationId = designationId;
    }

    public void setSupervisorId(String supervisorId) {
        this.supervisorId = supervisorId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setDepartment(SimpleObject department) {
        this.department = department;
    }

    public void setDesignation(SimpleObject designation) {
        this.designation = designation;
    }

    public void setSupervisor(SimpleObject supervisor) {
        this.supervisor = supervisor;
    }

    public void setLevel(SimpleObject level) {
        this.level = level;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setRelationships(List<Map<String, Object>> relationships) {
        this.relationships = relationships;
    }

    /**
     * True only when name, birthDate, gender, identityNumber, taxName, taxNumber and bio are all
     * non-null and non-empty once trimmed. The first one that fails returns false. Email, phone and address are
     * not part of this check.
     */
    public boolean isCompletePersonalInformation() {
        // Each local shadows the field of the same name and only receives the trimmed copy, so the
        // fields themselves are never changed by this check.
        String name = AppUtilsKt.trimString(this.name);
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String dob = AppUtilsKt.trimString(this.birthDate);
        if (TextUtils.isEmpty(dob)) {
            return false;
        }

        String gender = AppUtilsKt.trimString(this.gender);
        if (TextUtils.isEmpty(gender)) {
            return false;
        }

        String identityNumber = AppUtilsKt.trimString(this.identityNumber);
        if (TextUtils.isEmpty(identityNumber)) {
            return false;
        }

        String taxName = AppUtilsKt.trimString(this.taxName);
        if (TextUtils.isEmpty(taxName)) {
            return false;
        }

        String taxNumber = AppUtilsKt.trimString(this.taxNumber);
        if (TextUtils.isEmpty(taxNumber)) {
            return false;
        }

        String bio = AppUtilsKt.trimString(this.bio);
        if (TextUtils.isEmpty(bio)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only when both of these hold. First, phoneNumber and address are non-null and
     * non-blank after trim(). Second, the last urgent_contact entry in relationships has a
     * non-empty name and phone_number. Entries with any other relationship value are ignored. The
     * entry's name and phone are checked with TextUtils.isEmpty and are not trimmed, so a value of
     * a single space counts as filled.
     */
    public boolean isCompleteContactInformation() {
        String phoneNumber = this.phoneNumber;
        if (phoneNumber == null || address == null ||
            phoneNumber.trim().isEmpty() || address.trim().isEmpty()) {
            return false;
        }

        // A null list is swapped for an empty one, so the loop runs zero times and the method
        // returns false. The replacement is local and is not stored back on the object.
        List<Map<String, Object>> relationships = getRelationships();
        if (relationships == null) {
            relationships = new ArrayList<>();
        }

        boolean urgentContactComplete = false;
        for (Map<String, Object> relationship : relationships) {
            // equals is called on the literal, so a relationship key whose value is null simply
            // fails the match instead of throwing.
            if (relationship.containsKey("relationship") && "urgent_contact".equals((String) relationship.get("relationship"))) {
                boolean nameComplete = relationship.containsKey("name") && !TextUtils.isEmpty((String) relationship.get("name"));
                boolean phoneComplete = relationship.containsKey("phone_number") && !TextUtils.isEmpty((String) relationship.get("phone_number"));
                if (nameComplete && phoneComplete) {
                    urgentContactComplete = true;
                } else {
                    // an incomplete urgent contact clears any complete one seen before it
                    urgentContactComplete = false;
                }
            }
        }

        // Example: entries [urgent complete, urgent missing phone] give false, while [urgent
        // missing phone, urgent complete] give true. A list whose entries all have some other
        // relationship value gives false.
        return urgentContactComplete;
    }

    /**
     * Minimal id-and-name pair used for the linked branch, department, designation, supervisor and
     * level. Only name has a getter; id is reached through the public field.
     */
    public static class SimpleObject implements Serializable {
        @SerializedName("id") public String id;
        @SerializedName("name") public String name;

        public String getName() {
            return name;
        }
    }

}
