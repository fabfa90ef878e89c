/*
 * Immutable record of one piece of offer feedback, set once in the constructor and only read
 * afterwards; watch time and age are kept as unchecked Strings.
 */
package com.tellalin.sdk.models;

/**
 * The user's feedback on an offer, for reporting.
 */
public class OfferFeedback {

    private final String offerId;
    private final String reason;
    private final String watchTime;
    private final String age;
    private final String sex;

    /**
     * All five parameters are Strings, so a call with them in the wrong order still compiles.
     */
    public OfferFeedback(String offerId, String reason, String watchTime, String age, String sex) {
        this.offerId = offerId;
        this.reason = reason;
        this.watchTime = watchTime;
        this.age = age;
        this.sex = sex;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getReason() {
        return reason;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }
}
