package com.veldavo.povarenok.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.splunk.mint.Mint;
import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.AdsSettings;
import com.veldavo.povarenok.data.Rubrick;
import com.veldavo.povarenok.data.SimpleAppInfo;
import com.veldavo.povarenok.receivers.AlarmReceiver;
import com.veldavo.povarenok.screens.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Общие вспомогательные методы приложения.
 */
public class CommonUtils {

    private static final String MINT_API_KEY = "00000000";
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static boolean isTablet() {
        return Application.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(Application.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Ставит будильник таймера: через ms миллисекунд сработает AlarmReceiver.
     * Время таймера (Data.setTimerTime) сохраняет вызывающий.
     */
    public static void postTimer(AppCompatActivity activity, long ms) {
        Context context = activity.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // один и тот же PendingIntent, чтобы новый таймер заменял старый
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAt = System.currentTimeMillis() + ms;
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Названия рубрик в том же порядке (индекс в спиннере = индекс в списке рубрик).
     */
    public static ArrayList<String> getStringLis(ArrayList<Rubrick> rubricks) {
        ArrayList<String> list = new ArrayList<>();
        for (Rubrick rubrick : rubricks) {
            list.add(rubrick.name);
        }
        return list;
    }

    /**
     * Читает весь файл из assets как строку UTF-8; null при ошибке.
     */
    public static String loadAssetTextAsString(Context context, String file) {
        InputStream is = null;
        try {
            is = context.getAssets().open(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AppLog.error(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.error(e);
                }
            }
        }
    }

    /**
     * Заголовок группы рубрик (категорий) в правом меню.
     */
    public static String getRubricName() {
        return Application.getContext().getString(R.string.rubrics_title);
    }

    /**
     * Взвешенный случайный выбор: ключ с наименьшим -log(rnd)/вес.
     * Ключи с нулевым весом не выбираются; null, если положительных весов нет.
     */
    public static <E> E getWeightedRandom(Map<E, Double> weights, Random random) {
        E result = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<E, Double> entry : weights.entrySet()) {
            Double weight = entry.getValue();
            if (weight == null || weight <= 0) {
                continue;
            }
            // 1 - nextDouble() лежит в (0, 1], логарифм конечен
            double value = -Math.log(1 - random.nextDouble()) / weight;
            if (result == null || value < best) {
                best = value;
                result = entry.getKey();
            }
        }
        return result;
    }

    /**
     * Extras push-сообщения в виде карты строк (для PushMessage).
     */
    public static Map<String, String> getData(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    data.put(key, String.valueOf(value));
                }
            }
        }
        return data;
    }

    public static void initBugTracker(Activity activity) {
        try {
            Mint.initAndStartSession(activity.getApplication(), MINT_API_KEY);
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Предлагает одно из других приложений издателя, которое ещё не установлено,
     * не чаще одного раза в frequency дней.
     */
    public static void checkOtherApp(final Activity activity) {
        try {
            AdsSettings settings = Data.getAdsSettings();
            if (settings == null || settings.getList() == null) {
                return;
            }
            if (System.currentTimeMillis() - Data.getLastAdvertisingShownTime() < settings.getFrequency() * DAY) {
                return;
            }

            Set<String> installed = new HashSet<>();
            for (ApplicationInfo info : Data.getInstalledApps(activity)) {
                installed.add(info.packageName);
            }

            // из неустановленных выбираем приложение с наибольшим приоритетом
            SimpleAppInfo offer = null;
            for (SimpleAppInfo app : settings.getList()) {
                String packageName = app.getPackageName();
                if (packageName == null || packageName.isEmpty()
                        || packageName.equals(activity.getPackageName())
                        || installed.contains(packageName)) {
                    continue;
                }
                if (offer == null || app.getPriority() > offer.getPriority()) {
                    offer = app;
                }
            }
            if (offer == null) {
                return;
            }

            Data.updateLastAdvertisingShownTime(activity);
            final String packageName = offer.getPackageName();
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(offer.getTitle())
                    .setMessage("Попробуйте наше приложение «" + offer.getTitle() + "». Установить его из Google Play?")
                    .setPositiveButton("Установить", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                AppLog.error(e);
                            }
                        }
                    })
                    .setNegativeButton("Не сейчас", null)
                    .create();
            dialog.show();

            // иконка приложения подгружается по сети, если удастся
            String icon = offer.getIc_launcher();
            if (icon != null && !icon.isEmpty()) {
                Glide.with(activity)
                        .load(icon)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (dialog.isShowing()) {
                                    dialog.setIcon(new BitmapDrawable(activity.getResources(), resource));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Запрашивает опасные разрешения из манифеста, которые ещё не выданы (API 23+).
     */
    public static void checkPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            String[] requested = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested == null) {
                return;
            }
            ArrayList<String> missing = new ArrayList<>();
            for (String permission : requested) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                try {
                    PermissionInfo info = pm.getPermissionInfo(permission, 0);
                    if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        missing.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                    // разрешение неизвестно системе - не запрашиваем
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST_CODE);
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Нет токена - отправляем на вход (результат 200 придёт в onActivityResult).
     */
    public static void checkToken(Activity activity) {
        String token = Preferences.getString(Preferences.TOKEN);
        if (token.isEmpty()) {
            Data.setIsLogin(activity.getApplicationContext(), true);
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("why", "kk");
            activity.startActivityForResult(intent, Constants.LOGIN_REQUEST_CODE);
        }
    }

    /**
     * ActionBar с кнопкой "назад" (android.R.id.home обрабатывает активити).
     */
    public static void initToolbar(AppCompatActivity activity) {
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) {
            return;
        }
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ab_stacked_solid_actionbar));
    }

    /**
     * Копия картинки, перекрашенная в color (по альфа-каналу исходной).
     */
    public static Bitmap changeBitmapColor(Bitmap src, int color) {
        if (src == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        result.setDensity(src.getDensity());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
