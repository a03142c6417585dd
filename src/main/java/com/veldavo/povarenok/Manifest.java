package com.veldavo.povarenok;

/**
 * Класс, добавляющий пермишны
 */
public final class Manifest {
    public static final class permission {
        /**
         * The prefix matches the package in BuildConfig.APPLICATION_ID, as GCM expects.
         */
        public static final String C2D_MESSAGE = "ru.mediafort.pasta.permission.C2D_MESSAGE";
        // только приложения издателя (та же подпись) получают данные пользователя
        public static final String AUTH = "com.mediafort.permission.AUTH";
    }
}
