package com.ralrebex.qgs.service;

/**
 * The service of the user: votes, follows, reminders, favourites, login and bindings.
 */
public class UserService {
    public static final String TAG = "UserService";
    private static UserService instance;

    private UserService() {
    }

    public static synchronized UserService getService() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }
}
