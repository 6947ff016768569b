/*
 * Schedules a delayed toast each time an activity pauses and cancels it if the app resumes first,
 * so the notice appears only when the app stays in the background. A lazily created singleton owns
 * one Timer and a list of pending tasks. onPause appends a task that fires after 100 ms, and
 * onResume flags and removes the newest one.
 */
package uni.yszy.io.uniplugin_readfile.util;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用切至后台时弹出提示
 */

public class Anti_Utils {

    private static Anti_Utils anti_utils;

    private Timer timer = null;
    private List<BackgroundToastTask> tasks = null;

    private Anti_Utils(){
        tasks = new ArrayList<>();
        timer = new Timer();
    }

    public static Anti_Utils getinstance(){
        if (anti_utils == null){
            anti_utils = new Anti_Utils();
        }
        return anti_utils;
    }

    public void onPause(Activity activity){
        BackgroundToastTask task = new BackgroundToastTask(activity);
        tasks.add(task);
        timer.schedule(task,100);
    }

    public void onResume(){
        if (tasks.size()>0){
            // Clearing the flag, not cancelling the TimerTask, is what stops the toast; the timer
            // still runs the task.
            tasks.get(tasks.size()-1).setCanRun(false);//将标识设为false
            tasks.remove(tasks.size()-1);
        }
    }


    class BackgroundToastTask extends TimerTask {
        private boolean canRun = true;
        private Activity activity;


        public BackgroundToastTask(Activity activity){
            this.activity = activity;
        }
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is read on the UI thread, so an onResume that runs there before
                    // this posted block suppresses the toast. A task that shows its toast removes
                    // itself from the list.
                    if (canRun){
                        Toast.makeText(activity,"青禾银行移动办公切换至后台运行",Toast.LENGTH_LONG).show();
                        tasks.remove(BackgroundToastTask.this);
                    }
                }
            });

        }

        public void setCanRun(boolean canRun) {
            this.canRun = canRun;
        }
    }

}
