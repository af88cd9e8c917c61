package com.google.android.gms.plus.model.people;

import java.util.Locale;

/**
 * Stand-in for Google+'s person, made from the account name: the part before "@" is the display
 * name, the id is a number drawn from the name, the language is the device's.
 */
public class Person {
    private final String accountName;

    public Person(String accountName) {
        this.accountName = accountName;
    }

    public String getId() {
        return Integer.toString(accountName.hashCode() & Integer.MAX_VALUE);
    }

    public String getDisplayName() {
        return accountName.split("@")[0];
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
