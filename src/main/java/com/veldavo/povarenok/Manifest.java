package com.veldavo.povarenok;

/**
 * Класс, добавляющий пермишны
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.mediafort.pasta.permission.C2D_MESSAGE";
    }
}
