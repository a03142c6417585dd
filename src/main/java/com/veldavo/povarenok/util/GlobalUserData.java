package com.veldavo.povarenok.util;

import com.veldavo.povarenok.data.UserData;

/**
 * Событие EventBus: данные пользователя, полученные от другого приложения издателя.
 */
public class GlobalUserData {

    private final UserData userData;

    public GlobalUserData(UserData userData) {
        this.userData = userData;
    }

    public UserData getUserData() {
        return userData;
    }
}
