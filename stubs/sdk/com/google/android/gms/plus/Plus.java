package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/** Stand-in for Google+ sign-in's entry point: its API name, scope and the signed-in person. */
public final class Plus {
    /**
     * Play services types API as an Api and the scope as Scope.
     */
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "plus.login";
    public static final People PeopleApi = new People();

    public static class People {
        /** The connected account's person, null while not connected. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? new Person(client.getAccountName()) : null;
        }
    }

    private Plus() {
    }
}
