package com.tellalin.sdk;

/**
 * Holds the SDK settings the embedding app provides: application id, security key, user details
 * and the extra parameters passed back in callbacks.
 */
public class AdManager {

    private static AdManager instance;

    private String applicationId;
    private String securityKey;
    private UserDetails userDetails = new UserDetails();
    private String callbackExtraParams = "";

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    /**
     * Never null: an empty UserDetails is returned until the app sets one.
     */
    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = (userDetails == null) ? new UserDetails() : userDetails;
    }

    public String getCallbackExtraParams() {
        return callbackExtraParams;
    }

    public void setCallbackExtraParams(String callbackExtraParams) {
        this.callbackExtraParams = callbackExtraParams;
    }
}
