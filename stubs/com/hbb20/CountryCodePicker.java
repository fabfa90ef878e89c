/*
 * Stand-in for the com.hbb20 country code picker view: the served versions need androidx
 * resources that Debian's aapt cannot link. This plain view offers no picking; it shows and
 * returns the calling code of the device's region, found through libphonenumber.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + getSelectedCountryCode());
    }

    public String getSelectedCountryCode() {
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry()));
    }
}
