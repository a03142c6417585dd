/*
 * A settings screen with five checkboxes, each of which can also be toggled by tapping its
 * surrounding row. The "best" and "news" boxes together define a comma-separated push channel
 * string. Any change to either box saves that string through Data and reports it to the server
 * with Api.Push.savePushToken; if that call fails, the previous string is restored. The other
 * three boxes write their Data flag at once and show a toast. updateCb loads every box from stored
 * state with listeners detached, so that loading never triggers the save logic.
 */
package com.veldavo.povarenok.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.server.Api;
import com.veldavo.povarenok.server.OnApiListener;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.NetworkUtils;

public class SettingsActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * The view references are assigned in onCreate, so every method below assumes onCreate has
     * already run.
     */
    private CheckBox cbBest, cbNews, cbBigImages, cbScreenOn, cbTimer;
    /**
     * These two names are both written into the stored channel string and searched for in it with
     * contains, so they must not be substrings of each other.
     */
    private static final String NEWS_CHANNEL = "news";
    private static final String BEST_CHANNEL = "best";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.initBugTracker(this);

        setContentView(R.layout.activity_setting);
        CommonUtils.initToolbar(this);

        cbBest = (CheckBox) findViewById(R.id.cbBest);
        cbNews = (CheckBox) findViewById(R.id.settings_news_checkbox);
        cbBigImages = (CheckBox) findViewById(R.id.cbBigImage);
        cbScreenOn = (CheckBox) findViewById(R.id.cbKeepScreenOn);
        cbTimer = (CheckBox) findViewById(R.id.cbTimer);


        // нажатия
        findViewById(R.id.rlBest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBest.toggle();
            }
        });

        findViewById(R.id.rlTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbTimer.toggle();
            }
        });

        findViewById(R.id.rlNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbNews.toggle();
            }
        });

        findViewById(R.id.rlBigImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBigImages.toggle();
            }
        });

        findViewById(R.id.rlKeepScreenOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbScreenOn.toggle();
            }
        });

        // Listeners are attached only inside updateCb, so row clicks before this point would
        // change a box without saving anything.
        updateCb();

    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both open the main screen explicitly and close this
        // one, instead of just popping the back stack.
        startActivity(new Intent(this, ActivityMain.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, ActivityMain.class));
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only cbBest and cbNews use the activity as their listener (see setListeners), and either
        // one recomputes the combined channel from both boxes.
        updateSubscribedChannel();
    }

    /**
     * Builds the new channel string from the two boxes, stores it, and classifies the change as a
     * subscribe or unsubscribe for the toast wording. Without a connection nothing is saved and
     * the boxes revert.
     */
    private void updateSubscribedChannel() {
        if (NetworkUtils.hasInternet()) {

            // список канналов на которые подписаны сейчас
            final String channelOld = Data.getChannels(getApplicationContext());

            // список каналов на которые хотим подписаться
            String channel = null;

            // составляем список
            if (cbBest.isChecked() && cbNews.isChecked()) {
                // Both checked gives "news,best". updateCb later reads it back by substring, so
                // order does not matter.
                channel = NEWS_CHANNEL + "," + BEST_CHANNEL;
            } else if (cbBest.isChecked() && !cbNews.isChecked()) {
                channel = BEST_CHANNEL;
            } else if (!cbBest.isChecked() && cbNews.isChecked()) {
                channel = NEWS_CHANNEL;
            } else {
                // With no channel selected, the literal text "null" is stored; it contains neither
                // channel name, so updateCb leaves both boxes unchecked.
                channel = "null";
            }

            // записываем
            Data.setChannels(getApplicationContext(), channel);

            // подписались или отписались?
            boolean isSubscribe = false;
            // It counts as a subscription only if some channel was newly added. For example, going
            // from old "news" to "news,best" gives isSubscribeBest true, so the subscribe toast is
            // shown. Going from "news,best" to "news" gives both flags false, so the unsubscribe
            // toast is shown.
            if (channel.equals("null")) {
                isSubscribe = false;
            } else {
                // подписались на новости?
                boolean isSubscribeNews = !channelOld.contains(NEWS_CHANNEL)
                        && cbNews.isChecked();
                // подписались на Лучшие рецепты?
                boolean isSubscribeBest = !channelOld.contains(BEST_CHANNEL)
                        && cbBest.isChecked();

                if (isSubscribeNews || isSubscribeBest) {
                    isSubscribe = true;
                } else {
                    isSubscribe = false;
                }
            }

            // The channel boxes are detached while the request is pending, so extra taps cannot
            // start overlapping requests. They are reattached by setListeners on success or by
            // updateCb on error.
            cbBest.setOnCheckedChangeListener(null);
            cbNews.setOnCheckedChangeListener(null);
            // A final copy is needed because the anonymous listener below captures it.
            final boolean isSubscribe2 = isSubscribe;
            Api.Push.savePushToken(getApplicationContext(), this, new OnApiListener() {
                @Override
                public void onSuccess() {
                    setListeners();
                    if (isSubscribe2) {
                        Toast.makeText(SettingsActivity.this,
                                R.string.subscribed_channel, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(SettingsActivity.this,
                                R.string.unsubscribed_channel,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    // сайт не узнал о подписке: возвращаем прежнюю
                    Data.setChannels(getApplicationContext(), channelOld);
                    // Re-reading storage moves the boxes back to the restored channels without
                    // firing the save logic again.
                    updateCb();
                    if (isSubscribe2) {
                        Toast.makeText(SettingsActivity.this,
                                R.string.error_subscribtion_channel,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsActivity.this,
                                R.string.error_unsubscribtion_channel,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            Toast.makeText(this, R.string.error_change_not_available_network,
                    Toast.LENGTH_SHORT).show();
            // Reverts the box the user just toggled, because the stored channels were never
            // changed.
            updateCb();
        }
    }

    /**
     * setChecked fires OnCheckedChangeListener when the state changes. Removing listeners first
     * stops this refresh from calling updateSubscribedChannel or showing the timer, image and
     * screen toasts.
     */
    private void updateCb() {
        String channel = Data.getChannels(getApplicationContext());
        removeListeners();
        // составляем список
        cbBest.setChecked(channel.contains(BEST_CHANNEL));
        cbNews.setChecked(channel.contains(NEWS_CHANNEL));
        cbBigImages.setChecked(Data.isBigImages());
        cbScreenOn.setChecked(Data.isKeepScreenOn());
        cbTimer.setChecked(Data.isTimerAvailable());
        setListeners();
    }

    private void removeListeners() {
        cbBest.setOnCheckedChangeListener(null);
        cbNews.setOnCheckedChangeListener(null);
        cbBigImages.setOnCheckedChangeListener(null);
        cbScreenOn.setOnCheckedChangeListener(null);
        cbTimer.setOnCheckedChangeListener(null);

    }

    /**
     * Timer, big-image and keep-screen-on changes are persisted immediately and never touch the
     * server. New anonymous listeners are created on each call, replacing any earlier ones.
     */
    private void setListeners() {
        cbBest.setOnCheckedChangeListener(this);
        cbNews.setOnCheckedChangeListener(this);

        cbTimer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Data.setTimerAvailable(isChecked);

                if (isChecked) {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_timer_on, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_timer_off, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        cbBigImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Data.setBigImages(isChecked);

                if (isChecked) {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_big_images_on, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_big_images_off, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        cbScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                Data.setKeepScreenOn(isChecked);

                if (isChecked) {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_keep_screen_on, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(SettingsActivity.this,
                            R.string.msg_keep_screen_off, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }
}
