package com.veldavo.povarenok;

/**
 * файл, отвечающий за сборку проекта. Автоматически создается АС. Удалять нельзя.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "ru.mediafort.pasta";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "a141";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "3.1.0";
    // Fields from build type: release
    public static final long RELIZE_DATE = 1488020999691L;
    // Fields from product flavor: a141
    public static final String PROJECT_ID = "141";
    public static final boolean IS_RELEASE = Boolean.parseBoolean("true");
}
