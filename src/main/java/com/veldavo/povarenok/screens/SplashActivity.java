/*
 * Runs the startup screen while SplashLoadingHelper works through its loading queue, and turns
 * that helper's nested events into screen updates and navigation. onCreate registers this activity
 * with the default EventBus and initialises Preferences. It then tints the bitmaps and either
 * sends a user with no stored email to EmailActivity or prepares and starts the queue. The
 * @Subscribe handlers run on the main thread: message and progress events update the views, a
 * success event opens ActivityMain, a fail event picks a dialog, and CloseSplashEvent finishes the
 * activity. Data's splash-started flag is set true in onCreate and false in onPause.
 */
package com.veldavo.povarenok.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.util.CloseSplashEvent;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogFragment;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.NetworkUtils;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SplashLoadingHelper;
import com.veldavo.povarenok.widgets.AProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {

    private TextView tvMsg;
    private AProgressBar progress;
    private ImageView btnMute;
    private ImageView ivProgressImage;

    /**
     * Both mute bitmaps are decoded and tinted once in onCreate, so a toggle only swaps bitmaps
     * and never decodes again.
     */
    private Bitmap dMuteOff;
    private Bitmap dMuteOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.initBugTracker(this);
        setContentView(R.layout.activity_splash);

        // Registration here is paired with the unregister in onDestroy; a second register of the
        // same subscriber makes EventBus throw.
        EventBus.getDefault().register(this);
        // Must run before the Preferences.getString("EMAIL") check below.
        Preferences.init(this);

        Data.setSplashAlreadyStart(true);

        tvMsg = (TextView) findViewById(R.id.tvMsg);
        progress = (AProgressBar) findViewById(R.id.pbProgress);
        btnMute = (ImageView) findViewById(R.id.btnMute);
        ivProgressImage = (ImageView) findViewById(R.id.ivProgressCook);

        // With isDark set, the text and the progress image both use text_color; otherwise the text
        // uses btn_normal and the progress image uses btn_pressed.
        final boolean isDark = getResources().getBoolean(R.bool.isDark);
        final int textColor = isDark ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.btn_normal);
        final int catColor = isDark ? textColor : getResources().getColor(R.color.btn_pressed);

        ivProgressImage.setImageBitmap(CommonUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pb_right_icon), catColor));

        tvMsg.setTextColor(textColor);

        dMuteOff = CommonUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_off), textColor);
        dMuteOn = CommonUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_on), textColor);

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global flag is flipped before mute() and updateMuteIcon, so both see the new
                // state.
                Data.setIsMuteOn(!Data.isMuteOn());
                SplashLoadingHelper.getInstance().mute();
                updateMuteIcon();
            }
        });

        // Sets the first icon from the stored mute flag before any click.
        updateMuteIcon();

        // With no stored email the queue is cleared instead of started, and this activity stays
        // open behind EmailActivity. Otherwise prepareQueue must come before playOrStop(true).
        if (Preferences.getString("EMAIL").isEmpty()) {
            startActivity(new Intent(this, EmailActivity.class));
            SplashLoadingHelper.clear();
        } else {
            SplashLoadingHelper.getInstance().prepareQueue();
            SplashLoadingHelper.getInstance().playOrStop(true);
        }
    }

    private void updateMuteIcon() {
        // Mute off shows dMuteOff and mute on shows dMuteOn.
        btnMute.setImageBitmap(!Data.isMuteOn() ? dMuteOff : dMuteOn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from EmailActivity or a dialog-launched screen,
        // not just on first start.
        SplashLoadingHelper.getInstance().startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Data.setSplashAlreadyStart(false);
    }

    /**
     * True only when all five Data strings are non-empty; one empty value is enough to treat the
     * old menu as unavailable.
     */
    private boolean isDataLoad() {
        boolean isCookbookRubricsHas = !Data.getCookbookRubrics().equals("");
        boolean isDishesHas = !Data.getDishes().equals("");
        boolean isDestinationsHas = !Data.getDestinations().equals("");
        boolean isCategoriesHas = !Data.getCategories().equals("");
        boolean isKitchensHas = !Data.getKitchens().equals("");

        return isCookbookRubricsHas
                && isDishesHas
                && isDestinationsHas
                && isCategoriesHas
                && isKitchensHas;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseSplashEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SplashLoadingHelper.MsgChangeEvent event) {
        tvMsg.setText(event.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SplashLoadingHelper.ProgressChangeEvent event) {
        // Progress only moves forward: at 40, an event carrying 30 is ignored and one carrying 55
        // animates to 55.
        if (progress.getProgress() < event.getProgress())
            progress.setProgressAnimated(event.getProgress());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SplashLoadingHelper.SplashFailEvent event) {
        // Offline with every cached string present, the user is offered the old menu: approving
        // goes to onSuccess, and cancelling falls back to the network-failure dialog. Offline
        // without cached data goes straight to that dialog. Online failures use loadFailed
        // instead. Every dialog button path ends in nextRequest.
        if (!NetworkUtils.hasInternet()) {
            if (isDataLoad()) {
                DialogUtils.showRequestEnterWithOldMenu(this, new DialogFragment.OnDialogFragmentListener() {
                    @Override
                    public void onApproved() {
                        onSuccess();
                    }

                    @Override
                    public void onCanceled() {
                        RequestAsyncTask.networkFailed(SplashActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SplashLoadingHelper.getInstance().nextRequest();
                            }
                        });
                    }
                });


            } else {
                RequestAsyncTask.networkFailed(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashLoadingHelper.getInstance().nextRequest();
                    }
                });
            }
        } else {
            RequestAsyncTask.loadFailed(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SplashLoadingHelper.getInstance().nextRequest();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SplashLoadingHelper.SplashSuccessEvent event) {
        onSuccess();
    }

    /**
     * Does not call finish; in this class the activity only finishes when a CloseSplashEvent
     * arrives.
     */
    private void onSuccess() {
        startActivity(new Intent(SplashActivity.this, ActivityMain.class));
        SplashLoadingHelper.clear();
    }
}
