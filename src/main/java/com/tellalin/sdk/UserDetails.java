/*
 * Holds thirteen free-text profile fields, each starting as an empty string, with a plain getter
 * and setter per field. AdManager keeps one instance and puts a fresh empty one in place when it
 * is given null. The device position is not stored here: getDeviceLocation asks DeviceUtils for it
 * on each call.
 */
package com.tellalin.sdk;

import android.content.Context;
import android.location.Location;

import com.tellalin.sdk.utils.DeviceUtils;

/**
 * What the app knows about its user, sent with ad requests. Unset values are empty strings.
 */
public class UserDetails {

    /**
     * Setters store their argument unchecked, so a field stays non-null only until a setter is
     * given null, after which its getter returns null rather than "".
     */
    private String mobileNumber = "";
    private String emailAddress = "";
    private String maturityRating = "";
    private String name = "";
    private String age = "";
    private String sex = "";
    private String location = "";
    private String maritalStatus = "";
    private String birthday = "";
    private String facebookId = "";
    private String twitterHandle = "";
    private String educationInformation = "";
    private String nationality = "";

    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }

    public String getMaturityRating() { return maturityRating; }
    public void setMaturityRating(String maturityRating) { this.maturityRating = maturityRating; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * Age is kept as text with no parsing or range check, so any string is stored as given.
     */
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }

    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }

    /** The location the user states (e.g. a city), not the device position. */
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getMaritalStatus() { return maritalStatus; }
    public void setMaritalStatus(String maritalStatus) { this.maritalStatus = maritalStatus; }

    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }

    /**
     * Social handles and ids are stored exactly as passed, with no trimming or format check.
     */
    public String getFacebookId() { return facebookId; }
    public void setFacebookId(String facebookId) { this.facebookId = facebookId; }

    public String getTwitterHandle() { return twitterHandle; }
    public void setTwitterHandle(String twitterHandle) { this.twitterHandle = twitterHandle; }

    public String getEducationInformation() { return educationInformation; }
    public void setEducationInformation(String educationInformation) { this.educationInformation = educationInformation; }

    public String getNationality() { return nationality; }
    public void setNationality(String nationality) { this.nationality = nationality; }

    /**
     * The device's last known position, or null without a location permission or fix.
     */
    public Location getDeviceLocation(Context context) {
        // Nothing is cached: each call checks for a fine or coarse location permission, then takes
        // the newest last known fix among the enabled providers.
        return DeviceUtils.getLocation(context);
    }
}
