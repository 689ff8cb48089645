/*
 * Holds one attendance record as Gson decodes it from JSON. Most fields are bound to a snake_case
 * key by their SerializedName annotation, and a few are bound by field name alone. Besides plain
 * getters and setters, a few getters turn a null flag or count into false or zero, and
 * getAttendanceDateString renders attendanceDate as text through DateUtils. The items list holds
 * more instances of this same class, with total beside it, so one type can decode either a single
 * record or a response carrying many. Fields are public, so direct writes and setters change the
 * same state.
 */
package id.co.melleno.mone.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import app.attendance.DateUtils;

/**
 * Implementing Serializable lets an instance go through Java serialization, which succeeds only
 * while every non-null field value, including the Shift object held in shift, is itself
 * serializable.
 */
public class AttendanceData implements Serializable {

    /**
     * Each annotation string must match the server's JSON key exactly. Renaming the Java field
     * does not affect decoding, but editing the annotation changes which key fills the field, and
     * an absent key leaves the field null.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("user_full_name")
    public String userFullName;

    @SerializedName("username")
    public String username;

    @SerializedName("user_code")
    public String userCode;

    @SerializedName("attendance_user_id")
    public String attendanceUserId;

    @SerializedName("clock_in")
    public String clockIn;

    @SerializedName("clock_out")
    public String clockOut;

    @SerializedName("clock_in_picture_url")
    public String clockInPictureUrl;

    @SerializedName("clock_out_picture_url")
    public String clockOutPictureUrl;

    @SerializedName("shift_id")
    public String shiftId;

    /**
     * This nested object is decoded by Gson's handling of the Shift type. It stays null when the
     * JSON has no shift key, so callers must check it before reading from it.
     */
    @SerializedName("shift")
    public Shift shift;

    /**
     * createdAt, updatedAt and the other Date fields are parsed by the date settings of whichever
     * Gson instance decodes this class; no date parsing happens in this class.
     */
    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    /**
     * getOvertime returns this boxed flag unchanged, so it can be null, and unboxing it without a
     * check throws NullPointerException.
     */
    @SerializedName("overtime")
    public Boolean overtime;

    @SerializedName("clock_in_location_name")
    public String clockInLocationName;

    /**
     * The clock_in_location_* and clock_out_location_* coordinates come from different keys than
     * clockInLatitude, clockInLongitude and their clock-out pair further down. Nothing in this
     * class links or compares the two sets.
     */
    @SerializedName("clock_in_location_latitude")
    public Double clockInLocationLatitude;

    @SerializedName("clock_in_location_longitude")
    public Double clockInLocationLongitude;

    @SerializedName("clock_out_location_name")
    public String clockOutLocationName;

    @SerializedName("clock_out_location_latitude")
    public Double clockOutLocationLatitude;

    @SerializedName("clock_out_location_longitude")
    public Double clockOutLocationLongitude;

    @SerializedName("clock_in_latitude")
    public Double clockInLatitude;

    @SerializedName("clock_in_longitude")
    public Double clockInLongitude;

    @SerializedName("clock_out_latitude")
    public Double clockOutLatitude;

    @SerializedName("clock_out_longitude")
    public Double clockOutLongitude;

    /**
     * This count, lateSeconds, attendanceSeconds and attendanceRemainingSeconds are boxed Long
     * values whose getters return them as they are, so each is null when its key is missing.
     */
    @SerializedName("overtime_seconds")
    public Long overtimeSeconds;

    /**
     * The annotation keeps the JSON key as "late". getLate and setLate are its accessors.
     */
    @SerializedName("late")
    public Boolean late;

    @SerializedName("clock_in_datetime")
    public Date clockInDatetime;

    @SerializedName("clock_out_datetime")
    public Date clockOutDatetime;

    @SerializedName("late_seconds")
    public Long lateSeconds;
    @SerializedName("clock_in_timezone")
    public String clockInTimezone;
    @SerializedName("clock_in_type")
    public String clockInType;
    @SerializedName("clock_out_timezone")
    public String clockOutTimezone;
    @SerializedName("clock_out_type")
    public String clockOutType;

    @SerializedName("clock_in_note")
    public String clockInNote;

    @SerializedName("clock_out_note")
    public String clockOutNote;

    /**
     * note, clockNote, clockInNote, clockOutNote and noteOut are five separate fields filled from
     * five different keys; setting one never updates another.
     */
    @SerializedName("note")
    public String note;
    @SerializedName("clock_note")
    public String clockNote;

    @SerializedName("clock_in_location_id")
    public String clockInLocationId;

    @SerializedName("clock_out_location_id")
    public String clockOutLocationId;

    /**
     * Read this through getPresent, which maps null to false; reading the public field directly
     * still exposes the null.
     */
    @SerializedName("is_present")
    public Boolean isPresent;

    @SerializedName("is_leave")
    public Boolean isLeave;

    @SerializedName("attendance_seconds")
    public Long attendanceSeconds;

    @SerializedName("attendance_remaining_seconds")
    public Long attendanceRemainingSeconds;

    /**
     * getAttendanceDateString formats this field, while getAttendanceDate returns the stored Date
     * object itself.
     */
    @SerializedName("attendance_date")
    public Date attendanceDate;

    @SerializedName("type")
    public String type;

    /**
     * timezone, latitude, longitude, radius, items and total have no annotation, so Gson matches
     * them by their Java field name under the naming policy of the Gson instance. Renaming any of
     * these fields changes the JSON key it reads.
     */
    public String timezone;

    @SerializedName("is_revision")
    public Boolean isRevision;

    /**
     * getRevisionNumber turns a null here into 0, so through the getter an absent value cannot be
     * told apart from a real zero.
     */
    @SerializedName("revision_number")
    public Long revisionNumber;

    @SerializedName("approved")
    public Boolean approved;

    @SerializedName("picture_url")
    public String pictureUrl;

    /**
     * The field name differs from its key: this is filled from note_revision_clock_out, and it is
     * the field that getNoteOut and setNoteOut read and write.
     */
    @SerializedName("note_revision_clock_out")
    public String noteOut;

    @SerializedName("revision_id")
    public String revisionId;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("location_latitude")
    public Double locationLatitude;

    @SerializedName("location_longitude")
    public Double locationLongitude;

    @SerializedName("location_id")
    public String locationId;

    public Double latitude;

    public Double longitude;

    /**
     * radius, clockInRadius and clockOutRadius are boxed Float, while every coordinate field in
     * this class is Double.
     */
    public Float radius;

    @SerializedName("clock_in_radius")
    public Float clockInRadius;

    @SerializedName("clock_out_radius")
    public Float clockOutRadius;
    /**
     * Holds more instances of this same class, so a response with an items array decodes into one
     * outer object whose items carry the records. It stays null when the JSON has no items key,
     * unlike BranchLocation.items, which starts as an empty list.
     */
    public List<AttendanceData> items;

    /**
     * getTotal returns this boxed Long as it is, so it is null whenever the JSON omits the total
     * key.
     */
    public Long total;


    public Date getAttendanceDate() {
        return attendanceDate;
    }

    public String getType() {
        return type;
    }


    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Float getClockInRadius() {
        return clockInRadius;
    }

    public void setClockInRadius(Float clockInRadius) {
        this.clockInRadius = clockInRadius;
    }

    public Float getClockOutRadius() {
        return clockOutRadius;
    }

    public void setClockOutRadius(Float clockOutRadius) {
        this.clockOutRadius = clockOutRadius;
    }

    public Float getRadius() {
        return radius;
    }

    public void setRadius(Float radius) {
        this.radius = radius;
    }

    /**
     * Returns the raw Boolean, unlike getPresent or getApproved, so a missing late key comes back
     * as null.
     */
    public Boolean getLate() {
        return late;
    }

    public void setLate(Boolean late) {
        this.late = late;
    }

    /**
     * Returns an empty string rather than null when attendanceDate is unset, so callers can place
     * the result straight into text. Otherwise it delegates to DateUtils.formatDate with the
     * pattern yyyy-MM-dd.
     */
    public String getAttendanceDateString() {
        if (attendanceDate == null) {
            return "";
        }
        return DateUtils.formatDate(attendanceDate, "yyyy-MM-dd");
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttendanceUserId() {
        return attendanceUserId;
    }

    public void setAttendanceUserId(String attendanceUserId) {
        this.attendanceUserId = attendanceUserId;
    }

    public String getClockIn() {
        return clockIn;
    }

    public void setClockIn(String clockIn) {
        this.clockIn = clockIn;
    }

    public String getClockOut() {
        return clockOut;
    }

    public void setClockOut(String clockOut) {
        this.clockOut = clockOut;
    }

    public String getClockInPictureUrl() {
        return clockInPictureUrl;
    }

    public void setClockInPictureUrl(String clockInPictureUrl) {
        this.clockInPictureUrl = clockInPictureUrl;
    }

    public String getClockOutPictureUrl() {
        return clockOutPictureUrl;
    }

    public void setClockOutPictureUrl(String clockOutPictureUrl) {
        this.clockOutPictureUrl = clockOutPictureUrl;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Double getClockInLatitude() {
        return clockInLatitude;
    }

    public void setClockInLatitude(Double clockInLatitude) {
        this.clockInLatitude = clockInLatitude;
    }

    public Double getClockInLongitude() {
        return clockInLongitude;
    }

    public void setClockInLongitude(Double clockInLongitude) {
        this.clockInLongitude = clockInLongitude;
    }

    public Double getClockOutLatitude() {
        return clockOutLatitude;
    }

    public void setClockOutLatitude(Double clockOutLatitude) {
        this.clockOutLatitude = clockOutLatitude;
    }

    public Double getClockOutLongitude() {
        return clockOutLongitude;
    }

    public void setClockOutLongitude(Double clockOutLongitude) {
        this.clockOutLongitude = clockOutLongitude;
    }

    public String getClockInLocationId() {
        return clockInLocationId;
    }

    public void setClockInLocationId(String clockInLocationId) {
        this.clockInLocationId = clockInLocationId;
    }

    public String getClockOutLocationId() {
        return clockOutLocationId;
    }

    public void setClockOutLocationId(String clockOutLocationId) {
        this.clockOutLocationId = clockOutLocationId;
    }

    public Date getClockInDatetime() {
        return clockInDatetime;
    }

    public void setClockInDatetime(Date clockInDatetime) {
        this.clockInDatetime = clockInDatetime;
    }

    public Date getClockOutDatetime() {
        return clockOutDatetime;
    }

    public void setClockOutDatetime(Date clockOutDatetime) {
        this.clockOutDatetime = clockOutDatetime;
    }

    public Long getLateSeconds() {
        return lateSeconds;
    }

    public void setLateSeconds(Long lateSeconds) {
        this.lateSeconds = lateSeconds;
    }

    public String getClockInTimezone() {
        return clockInTimezone;
    }

    public void setClockInTimezone(String clockInTimezone) {
        this.clockInTimezone = clockInTimezone;
    }

    public String getClockInType() {
        return clockInType;
    }

    public void setClockInType(String clockInType) {
        this.clockInType = clockInType;
    }

    public String getClockOutTimezone() {
        return clockOutTimezone;
    }

    public void setClockOutTimezone(String clockOutTimezone) {
        this.clockOutTimezone = clockOutTimezone;
    }

    public String getClockOutType() {
        return clockOutType;
    }

    public void setClockOutType(String clockOutType) {
        this.clockOutType = clockOutType;
    }

    public Boolean getOvertime() {
        return overtime;
    }

    public void setOvertime(Boolean overtime) {
        this.overtime = overtime;
    }

    public String getClockInLocationName() {
        return clockInLocationName;
    }

    public void setClockInLocationName(String clockInLocationName) {
        this.clockInLocationName = clockInLocationName;
    }

    public Double getClockInLocationLatitude() {
        return clockInLocationLatitude;
    }

    public void setClockInLocationLatitude(Double clockInLocationLatitude) {
        this.clockInLocationLatitude = clockInLocationLatitude;
    }

    public Double getClockInLocationLongitude() {
        return clockInLocationLongitude;
    }

    public void setClockInLocationLongitude(Double clockInLocationLongitude) {
        this.clockInLocationLongitude = clockInLocationLongitude;
    }

    public String getClockOutLocationName() {
        return clockOutLocationName;
    }

    public void setClockOutLocationName(String clockOutLocationName) {
        this.clockOutLocationName = clockOutLocationName;
    }

    public Double getClockOutLocationLatitude() {
        return clockOutLocationLatitude;
    }

    public void setClockOutLocationLatitude(Double clockOutLocationLatitude) {
        this.clockOutLocationLatitude = clockOutLocationLatitude;
    }

    public Double getClockOutLocationLongitude() {
        return clockOutLocationLongitude;
    }

    public void setClockOutLocationLongitude(Double clockOutLocationLongitude) {
        this.clockOutLocationLongitude = clockOutLocationLongitude;
    }

    public Long getOvertimeSeconds() {
        return overtimeSeconds;
    }

    public void setOvertimeSeconds(Long overtimeSeconds) {
        this.overtimeSeconds = overtimeSeconds;
    }

    public String getClockInNote() {
        return clockInNote;
    }

    public void setClockInNote(String clockInNote) {
        this.clockInNote = clockInNote;
    }

    public String getClockOutNote() {
        return clockOutNote;
    }

    public void setClockOutNote(String clockOutNote) {
        this.clockOutNote = clockOutNote;
    }

    /**
     * The && short-circuits on null: a null or false isPresent gives false and only a stored true
     * gives true. The getter therefore never returns null and never throws while unboxing.
     */
    public Boolean getPresent() {
        return isPresent != null && isPresent;
    }

    /**
     * Stores the Boolean as given, null included; only the getter turns null into false.
     */
    public void setPresent(Boolean present) {
        isPresent = present;
    }

    /**
     * Follows the same null-to-false rule as getPresent, written as a conditional; isLeave is
     * unboxed only on the non-null branch, so no NullPointerException can arise.
     */
    public Boolean getLeave() {
        return isLeave == null ? false : isLeave;
    }

    public void setLeave(Boolean leave) {
        isLeave = leave;
    }

    public Long getAttendanceSeconds() {
        return attendanceSeconds;
    }

    public void setAttendanceSeconds(Long attendanceSeconds) {
        this.attendanceSeconds = attendanceSeconds;
    }

    public Long getAttendanceRemainingSeconds() {
        return attendanceRemainingSeconds;
    }

    public void setAttendanceRemainingSeconds(Long attendanceRemainingSeconds) {
        this.attendanceRemainingSeconds = attendanceRemainingSeconds;
    }

    public void setAttendanceDate(Date attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null reads as false, so a record with no is_revision key looks to callers like a record that
     * is not a revision.
     */
    public Boolean getRevision() {
        return isRevision == null ? false : isRevision;
    }

    public void setRevision(Boolean revision) {
        isRevision = revision;
    }

    /**
     * The conditional mixes int 0 with Long, so Java widens both branches to long and boxes the
     * result. A null field yields 0L and a stored 3 yields 3L; the result is never null.
     */
    public Long getRevisionNumber() {
        return revisionNumber == null ? 0 : revisionNumber;
    }

    public void setRevisionNumber(Long revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    /**
     * Null reads as false, so through this getter an absent approved key cannot be told apart from
     * an explicit false.
     */
    public Boolean getApproved() {
        return approved == null ? false : approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this object.
     */
    public List<AttendanceData> getItems() {
        return items;
    }

    public void setItems(List<AttendanceData> items) {
        this.items = items;
    }

    public Long getTotal() {
        return total;
    }
    public void setTotal(Long total) {
        this.total = total;
    }

    public String getNoteOut() {
        return noteOut;
    }

    public void setNoteOut(String noteOut) {
        this.noteOut = noteOut;
    }

    public String getClockNote() {
        return clockNote;
    }

    public void setClockNote(String clockNote) {
        this.clockNote = clockNote;
    }
}
