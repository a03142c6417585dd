/*
 * Runs the splash-screen loading sequence: tasks sit in a queue and run one at a time, and all of
 * them report through one shared listener. Status messages from the tasks are buffered and shown
 * at least minTimeMsgShow apart, while a 500 ms timer animates trailing dots and re-checks the
 * buffer. Progress, text, success and failure reach the screen as EventBus events. Callers use
 * getInstance, then prepareQueue and startTimer; once the last task succeeds and the buffer
 * drains, the timer and music stop and the singleton is dropped.
 */
package com.veldavo.povarenok.util;

import android.media.MediaPlayer;
import android.os.Handler;

import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.R;
import com.veldavo.povarenok.data.RequestTask;
import com.veldavo.povarenok.listener.OnRequestQueueListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SplashLoadingHelper {
    private static final boolean DEBUG = true;
    private static volatile SplashLoadingHelper _instance = null;
    /**
     * Minimum gap in ms between two displayed messages; it stays 2000 until prepareQueue lowers it
     * to 1000.
     */
    private long minTimeMsgShow = 2000;
    private String currentMsg = "";
    /**
     * Cycles 0, 1, 2; generateString appends dotCount + 1 dots, so one to three dots are shown.
     */
    private int dotCount = 1;
    /**
     * Set once by fillQueue; it is the fixed denominator of the progress percent.
     */
    private int taskCount = 0;
    private long lastUpdateTime = 0;
    /**
     * Set by nextRequest when no task is left; updateMsg finishes only when this is true and no
     * message is waiting.
     */
    private boolean isLoadingEnd = false;
    private boolean isStart = false;
    private boolean isTimerStart = false;

    private Timer timer;
    /**
     * The head is the task currently running; it stays in the list until its onSuccess removes it.
     */
    private LinkedList<RequestTask> queue = new LinkedList<>();
    /**
     * FIFO of messages not yet shown; updateMsg takes from the front.
     */
    private LinkedList<String> queueMsg = new LinkedList<>();

    /**
     * One listener handed to every task: messages are buffered, success advances the queue,
     * failure is only reported.
     */
    private OnRequestQueueListener onUpdateMsgListener = new OnRequestQueueListener() {
        @Override
        public void onUpdateMsg(String msg) {
            log("onUpdateMsg " + msg);
            queueMsg.add(msg);
            updateMsg();
        }

        @Override
        public void onSuccess(RequestTask requestTask) {
            log("onSuccess " + requestTask.getProcess());
            // Removing first makes the following task the new head, so nextRequest starts it
            // rather than restarting this one.
            queue.remove(requestTask);
            nextRequest();
            updateProgress();
        }

        @Override
        public void onFailed() {
            // Only posts an event; the queue, timer and music are left as they are.
            EventBus.getDefault().post(new SplashFailEvent());
        }
    };

    private MediaPlayer mp;

    /**
     * The music player loops but does not start until play is called.
     */
    public SplashLoadingHelper() {
        mp = MediaPlayer.create(Application.getContext(), R.raw.acoustic_guitar);
        mp.setLooping(true);
        timer = new Timer();
        log("SplashLoadingHelper");
    }

    public void prepareQueue() {
        log("prepareQueue");
        // The guard keeps repeated calls from queuing the tasks twice.
        if (!isStart) {
            isStart = true;
            minTimeMsgShow = 1000;
            fillQueue();
        }
    }

    private void fillQueue() {
        log("fillQueue");
        // Add order is run order, since nextRequest always starts the head.
        queue.add(new RequestTask(R.string.loading_cookbook, onUpdateMsgListener, "get-kk-rubrics"));
        queue.add(new RequestTask(R.string.loading_categories, onUpdateMsgListener, "multicategories"));
        queue.add(new RequestTask(R.string.loading_dishes, onUpdateMsgListener));
        queue.add(new RequestTask(R.string.loading_settings, onUpdateMsgListener, "multireklama"));
        queue.add(new RequestTask(R.string.loading_kitchens, onUpdateMsgListener));
        taskCount = queue.size();
        // The Handler is bound to the calling thread's Looper, so the first request starts on that
        // thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextRequest();
            }
        }, 1000);
    }

    private static void log(String msg) {
    }

    private void updateMsg() {
        log("updateMsg " + queueMsg.size());
        // A message arriving sooner than minTimeMsgShow after the previous one waits in queueMsg;
        // with 1000 ms and the last shown at t=0, a message at t=600 appears on the first 500 ms
        // tick after t=1000.
        if (System.currentTimeMillis() - lastUpdateTime > minTimeMsgShow) {
            if (queueMsg.size() > 0) {
                lastUpdateTime = System.currentTimeMillis();
                currentMsg = queueMsg.removeFirst();
                EventBus.getDefault().post(new MsgChangeEvent(generateString()));
                updateProgress();
            } else {
                // Completion needs both an empty message buffer and isLoadingEnd, so every
                // buffered message is shown before success is posted.
                if (isLoadingEnd) {
                    stopAll();
                    Data.setLastSplashLoadTime();
                    EventBus.getDefault().post(new SplashSuccessEvent());
                    // Dropping the singleton makes the next getInstance build a fresh helper.
                    _instance = null;
                }
            }
        }
    }

    private void updateTime() {
        log("updateTime ");
        // Sequence is 1, 2, 0, 1, ... giving two, three, one, two dots.
        if (dotCount < 2) {
            dotCount++;
        } else {
            dotCount = 0;
        }
        EventBus.getDefault().post(new MsgChangeEvent(generateString()));
        updateMsg();
    }

    public void startTimer() {
        log("startTimer ");
        if (!isTimerStart) {
            isTimerStart = true;
            // TimerTask runs on the Timer's own background thread, starting at once and then every
            // 500 ms, so events from updateTime are posted from that thread.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateTime();
                }

            }, 0, 500L);
        }
    }

    public void stopAll() {
        log("stopAll ");
        try {
            timer.cancel();
            // A cancelled Timer accepts no new tasks, so a fresh one takes its place.
            timer = new Timer();
            playOrStop(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress() {
        log("updateProgress");
        float fTaskCount = taskCount;
        float fQueueSize = queue.size();
        float fMsgSize = queueMsg.size();
        // Average of two fractions, tasks finished and messages already shown; with 5 tasks, 2
        // still queued and 1 message waiting: (3/5 + 4/5) * 100 / 2 = 70. The int cast truncates.
        float percent = ((fTaskCount - fQueueSize) / fTaskCount + (fTaskCount - fMsgSize) / fTaskCount) * 100f / 2f;
        EventBus.getDefault().post(new ProgressChangeEvent((int) percent, true));
    }

    public void nextRequest() {
        log("nextRequest");
        // With no tasks left nothing more starts; the flag lets updateMsg finish on a later tick.
        if (queue.size() == 0) {
            isLoadingEnd = true;
        } else {
            // Starts the head without removing it; onSuccess removes it.
            queue.getFirst().start();
        }
    }

    private String generateString() {
        StringBuilder sb = new StringBuilder(currentMsg);
        // The loop runs dotCount + 1 times: with dotCount 2 a message "Wait" becomes "Wait...".
        for (int i = 0; i <= dotCount; i++) {
            sb.append(".");
        }
        return sb.toString();
    }

    /**
     * Delegates to play, which applies volume from Data.isMuteOn.
     */
    public void mute() {
        play();
    }

    public void playOrStop(boolean isPlay) {
        if (isPlay) {
            play();
        } else {
            stop();
        }
    }

    private void play() {
        log("play");
        if (!mp.isPlaying()) {
            mp.start();
        }
        // Both channels get the same value: 1.0 when Data.isMuteOn returns true, 0.0 otherwise.
        float leftVolume = Data.isMuteOn() ? 1.0f : 0.0f;
        float rightVolume = !Data.isMuteOn() ? 0.0f : 1.0f;
        mp.setVolume(leftVolume, rightVolume);
    }

    public void stop() {
        // pause keeps the playback position, so a later start resumes from there.
        if (mp.isPlaying()) {
            mp.pause();
        }
    }

    /**
     * Double-checked locking on the volatile field; the local copy means one volatile read on the
     * common path.
     */
    public static SplashLoadingHelper getInstance() {
        SplashLoadingHelper localInstance = _instance;
        if (localInstance == null) {
            synchronized (SplashLoadingHelper.class) {
                localInstance = _instance;
                if (localInstance == null) {
                    _instance = localInstance = new SplashLoadingHelper();
                }
            }
        }
        return localInstance;
    }

    /**
     * Stops everything, resets the fields and drops the singleton, so the next getInstance creates
     * a new helper with its own player and timer.
     */
    public static void clear() {
        log("clear");
        if (_instance != null) {
            _instance.stopAll();
            _instance.queue.clear();
            _instance.queueMsg.clear();
            _instance.timer = null;
            _instance.currentMsg = "";
            _instance.dotCount = 1;
            _instance.taskCount = 0;
            _instance.lastUpdateTime = 0;
            _instance.isLoadingEnd = false;
            _instance.isStart = false;
            _instance = null;
        }
    }

    /**
     * Carries the current message plus its dots; posted on every tick and every shown message.
     */
    public class MsgChangeEvent {
        private String text;

        public MsgChangeEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public class SplashSuccessEvent {
    }

    public class SplashFailEvent {
    }

    /**
     * Progress is the 0–100 value from updateProgress; this helper always sends isAnimate as true.
     */
    public class ProgressChangeEvent {
        private int progress;
        private boolean isAnimate;

        public ProgressChangeEvent(int progress, boolean isAnimate) {
            this.progress = progress;
            this.isAnimate = isAnimate;
        }

        public boolean isAnimate() {
            return isAnimate;
        }

        public int getProgress() {
            return progress;
        }
    }

}
