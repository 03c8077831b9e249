/*
 * Describes one field of a server-defined form and decides how it behaves: whether the next field
 * shows, whether it is read-only or editable, and whether its current value passes the rules that
 * its type, flags, token and bounds demand. The read-only and writable checks are built from
 * isHiddenType, hasReadOnlyFlag and hasValue. validate dispatches on type and leans on hasFlag and
 * isValidDate. validate can also change value, trimming text and stripping defaultValue from some
 * checkboxes, so call it before reading the value to submit.
 */
package com.garvatec.core.model;

import android.text.TextUtils;
import android.util.Patterns;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMTFormElement {
    public String    id;
    public String    type;
    /**
     * Starts as an empty string, so the contains checks in validate still work when no token was
     * set.
     */
    public String    token = "";
    public String    label;
    public String    value;
    public String    hint;
    public String    size;
    /**
     * For a mandatory DROPDOWN, value must equal one of these entries exactly.
     */
    public List<String> choices;
    /**
     * Values that let the next element show; null means the next element always shows.
     */
    public List<String> showNext;
    public String    maxLength;
    public String    defaultValue;
    public List<String> flags;
    public String    minValue;
    public String    maxValue;
    /**
     * When true, isReadonly returns false even for a READONLY element that has a value.
     */
    public boolean   isEmptyFromServer;

    /**
     * Matching is exact and case-sensitive: with showNext [Yes], value Yes gives true and value
     * yes gives false. An empty, non-null showNext list gives false.
     */
    public boolean shouldShowNextElement() {

        // return true if there is no choices associated or if at least one of them is showable
        boolean isShowable = true;

        if(showNext != null) {
            isShowable = false;

            for (String next : showNext) {
                if (value.equals(next)) {
                    isShowable = true;
                    break;
                }
            }
        }

        return isShowable;
    }

    /**
     * A READONLY element with an empty value is not read-only here, because isReadOnlyWithValue
     * needs both the flag and a value. Hidden elements are never read-only.
     */
    public boolean isReadonly() {
        return !isHiddenType() && isReadOnlyWithValue() && !isEmptyFromServer;
    }

    /**
     * Ignores isEmptyFromServer, so a hidden element, or one with a read-only value and that flag
     * set, is neither read-only nor writable.
     */
    public boolean isWritable() {
        return !isHiddenType() && !isReadOnlyWithValue();
    }

    public boolean isReadOnlyWithValue() {
        return hasReadOnlyFlag() && hasValue();
    }

    public boolean isHiddenType() {
        // The match is exact and case-sensitive; a null type counts as not hidden.
        return type == null ? false : type.equals("HIDDEN");
    }

    public boolean hasReadOnlyFlag() {
        return hasFlag("READONLY");
    }

    public boolean hasValue() {
        // A whitespace-only value counts as a value here, although TEXT validation trims it first.
        return !TextUtils.isEmpty(value);
    }

    public void validate() throws EMException {
        // Types are matched exactly, and any type not listed passes without checks.
        if(type.equals("DROPDOWN")) {
            if(hasFlag("MANDATORY")) {
                boolean found = false;
                if(value != null) {
                    // Scans every choice without stopping early; a null value counts as not found.
                    for (String item : choices) {
                        if (value.equals(item)) {
                            found = true;
                        }
                    }
                }
                if(!found) {
                    throw new EMException("Please choose from the available choices.");
                }
            }
        } else if(type.equals("TEXT")) {
            // Trims in place, so the stored value loses surrounding spaces, and a blank value
            // becomes empty and counts as missing.
            if(value != null)  value = value.trim();
            if(TextUtils.isEmpty(value)) {
                if (hasFlag("MANDATORY")) {
                    throw new EMException("Please enter a value.");
                }
            } else {
                // Each branch throws, so only the first failing flagged check, in this order, is
                // reported; checks whose flag is absent are skipped.
                if (hasFlag("EMAIL_FORMAT_REQUIRED") && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    throw new EMException("Please enter a valid email address.");
                } else if (hasFlag("PHONE_NUMBER_FORMAT_REQUIRED") && !Patterns.PHONE.matcher(value).matches()) {
                    throw new EMException("Please enter a valid phone number.");
                } else if (hasFlag("NUMERIC_FORMAT_REQUIRED") && !value.matches("^[0-9]*$")) {
                    throw new EMException("Please enter a value number.");
                } else if (hasFlag("BIRTHDATE_FORMAT_REQUIRED") && !isValidDate(true)) {
                    throw new EMException("Please enter a valid date in Month/Day/Year format.");
                } else if (hasFlag("DATE_FORMAT_REQUIRED") && !isValidDate(false)) {
                    throw new EMException("Please enter a valid date in Month/Day/Year format.");
                } else if (hasFlag("REQUIRED_MAX_LENGTH") && value.length() != EMMasterUtil.isValidInteger(maxLength)) {
                    throw new EMException("Required length is " + maxLength + ".");
                } else if (token != null && token.contains("POSTAL_CODE") && value.length() != EMCoreConstant.ZIP_CODE_LENGTH) {
                    throw new EMException("ZIP code you entered is not valid. Please enter a valid 5-digit ZIP code.");
                }
                // Bound checks run after the format chain whatever the flags are; a non-empty
                // minValue requires both value and minValue to be numbers before they are
                // compared.
                if(!TextUtils.isEmpty(minValue)) {
                    if (!EMMasterUtil.isStringValidNumber(value))
                        throw new EMException("The entered value should be a number!");
                    else if (!EMMasterUtil.isStringValidNumber(minValue))
                        throw new EMException("The form requested minValue is incorrect, please contact Garvatec  support.");
                    else if (EMMasterUtil.isLeftValueGreater(minValue, value))
                        throw new EMException("The value you entered must be at least " + minValue + ".");
                }
                // Same order as the minimum check; it throws when isLeftValueGreater reports that
                // value is above maxValue.
                if(!TextUtils.isEmpty(maxValue)) {
                    if (!EMMasterUtil.isStringValidNumber(value))
                        throw new EMException("The entered value should be a number!");
                    else if (!EMMasterUtil.isStringValidNumber(maxValue))
                        throw new EMException("The form requested maxValue is incorrect, please contact Garvatec  support.");
                    else if (EMMasterUtil.isLeftValueGreater(value, maxValue))
                        throw new EMException("The value you entered can be no more than " + maxValue + ".");
                }
            }
        } else if(type.equals("CHECKBOX")) {
            // Consent checkboxes must be ticked whatever the MANDATORY flag says.
            if(token.contains("CONSENT")) {
                if(value == null || value.isEmpty()) {
                    throw new EMException("Please check the 'I Agree' checkbox to continue.");
                }
            } else {
                if((value == null || value.isEmpty()) && hasFlag("MANDATORY")) {
                    throw new EMException("Please select at least 1 choice!");
                } else if(!TextUtils.isEmpty(value) && hasFlag("SHOW_NEXT_CHILD")) {
                    // String.replace removes every occurrence, so value none,a with defaultValue
                    // none, becomes a.
                    value = value.replace(defaultValue, "");
                }
            }
        } else if(type.equals("RATING")) {
            // Only an empty value with MANDATORY fails; any non-empty rating passes.
            if(TextUtils.isEmpty(value) && hasFlag("MANDATORY"))
                throw new EMException("Please rate by selecting a star.");
        }
    }

    public boolean hasFlag(String flag) {
        // A null or empty flag list means no flag is set, and matching is exact and
        // case-sensitive.
        if(flags == null || flags.size() == 0) return false;

        for(String item: flags) {
            if(item.equals(flag))
                return true;
        }

        return false;
    }

    public boolean isValidDate(boolean validateBirthdate) {
        boolean isValid = false;

        // Month, day and year separated by any of / . - (even mixed), with a one- or two-digit
        // month and day and a four-digit year starting with 19 or 20.
        String DATE_REQUIRED_FORMAT = "^(0?[1-9]|1[012])[/.-](0?[1-9]|[12][0-9]|3[01])[/.-]((19|20)[0-9][0-9])$";

        Pattern pattern = Pattern.compile(DATE_REQUIRED_FORMAT);
        // validate calls this only after it has found value non-empty and trimmed it.
        Matcher matcher = pattern.matcher(value);
        if(matcher.find()) {
            boolean leapYear = false;
            // Group 3 is the whole year; the nested century alternative is group 4.
            int monthNumber = Integer.parseInt(matcher.group(1));
            int dayNumber = Integer.parseInt(matcher.group(2));
            int yearNumber = Integer.parseInt(matcher.group(3));
            if(validateBirthdate) {
                // Birthdates outside the fixed year range fail before any day check.
                if (yearNumber < 1900 || yearNumber > 2014) {
                    return false;
                }
            }
            // The pattern already caps the day at 31, so this switch mainly rejects day 31 in
            // 30-day months and late days in February.
            switch(monthNumber) {
                case 1: case 3: case 5: case 7: case 8: case 10: case 12:
                    if(dayNumber >= 32) isValid = false; else isValid = true;
                    break;
                case 4: case 6: case 9: case 11:
                    if(dayNumber >= 31) isValid = false; else isValid = true;
                    break;
                case 2:
                    // check to see if this year is a leap year or not...
                    if(yearNumber % 100 == 0)
                    {
                        if (yearNumber % 400 == 0) leapYear = true;
                    }
                    else if(yearNumber % 4 == 0) leapYear = true;

                    // 2000 is divisible by 400 and so is a leap year, making 2/29/2000 valid; 1900
                    // is divisible by 100 but not 400, so 2/29/1900 fails; 2/30 fails in every
                    // year.
                    if(leapYear) {
                        if(dayNumber >= 30) isValid = false; else isValid = true;
                    } else {
                        if(dayNumber >= 29) isValid = false; else isValid = true;
                    }
                    break;
            }
        } else
            isValid = false;

        return isValid;
    }

    @Override
    public String toString() {
        // Leaves out isEmptyFromServer.
        return "EMTFormElement{" +
                "choices=" + choices +
                "showNext=" + showNext +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", token='" + token + '\'' +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", hint='" + hint + '\'' +
                ", size='" + size + '\'' +
                ", maxLength='" + maxLength + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", flags=" + flags +
                ", minValue='" + minValue + '\'' +
                ", maxValue='" + maxValue + '\'' +
                '}';
    }
}
