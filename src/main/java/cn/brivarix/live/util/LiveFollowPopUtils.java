/*
 * Decides when to prompt a live room viewer to follow, and rate-limits that prompt across
 * sessions. startTimer schedules one prompt after CANCEL_POP_SHOW_DELAY if isPopEnable allows it.
 * The prompt is an RxBus event carrying the room id and is suppressed once cancelTimerTask marks
 * the room as followed. cancelFollow counts dismissals in shared preferences and, on reaching
 * CANCEL_LIMIT, stores a date before which the prompt stays off; resetFollow clears both.
 */
package cn.brivarix.live.util;

import com.hwangjr.rxbus.RxBus;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class LiveFollowPopUtils {

    private final int CANCEL_LIMIT = 3;
    private final int CANCEL_DATE_DURATION = 3;
    /**
     * 180000 ms, which is three minutes after startTimer.
     */
    private final int CANCEL_POP_SHOW_DELAY = 180 * 1000;
    public static final int CANCEL_POP_SHOW_TIME = 5 * 1000;
    private long mRoomId;
    private boolean isFollowed = false;

    public LiveFollowPopUtils (long roomid){
        mRoomId = roomid;
    }

    public void notifyShowFollowDialog(){
        if(!isFollowed) {
            RxBus.get().post("EVENT_POP_FOLLOW_DIALOG", mRoomId);
        }
    }

    public void cancelFollow(){
        addCancelNum();
    }

    public void startTimer() {
        if(isPopEnable()){
            // The subscription is not stored. Cancelling works through the isFollowed flag, which
            // notifyShowFollowDialog checks when the timer fires.
            Observable.timer(CANCEL_POP_SHOW_DELAY, TimeUnit.MILLISECONDS)
                    .doOnNext(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            notifyShowFollowDialog();
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {

                        }
                    })
                    .subscribe();
        }

    }

    public void cancelTimerTask() {
        isFollowed = true;
    }

    /**
     * The prompt is disabled only when the dismissal count has reached CANCEL_LIMIT and a stored,
     * parseable next date is still in the future. A missing or unparseable date leaves it enabled.
     */
    private boolean isPopEnable(){
        boolean isEnable = true;
        int times =SPConfigUtil.loadIntValue("SP_FOLLOW_TIMES");
        if(times >= CANCEL_LIMIT){
            String nextDateStr = SPConfigUtil.load("SP_CANCEL_FOLLOW_POP_NEXT_DATE");
            if(!StringUtils.isEmpty(nextDateStr)){
                Date nextDate = TimeUtils.getDateYMD(nextDateStr);
                if(nextDate != null){
                    Date now = new Date();
                    boolean isExpire = nextDate.compareTo(now) <= 0;
                    isEnable = nextDate != null && isExpire;
                }
            }
        }

        return isEnable;
    }

    private void addCancelNum(){
        int times =SPConfigUtil.loadIntValue("SP_FOLLOW_TIMES");
        // A negative stored value restarts the count at 1.
        if(times < 0){
            times = 1;
        }else{
            times ++;
        }

        if(times >= CANCEL_LIMIT){
            saveNewDate();
        }

        // Example: a stored 2 becomes 3, a date three days ahead is saved and 3 is stored. The
        // next dismissal gives 4, saves a new date and stores 4 % 3 = 1.
        SPConfigUtil.save("SP_FOLLOW_TIMES",times>CANCEL_LIMIT?times%CANCEL_LIMIT:times);
    }

    public void resetFollow(){
        SPConfigUtil.save("SP_FOLLOW_TIMES",0);
        SPConfigUtil.clear("SP_CANCEL_FOLLOW_POP_NEXT_DATE");
    }

    private void saveNewDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, CANCEL_DATE_DURATION);
        SPConfigUtil.save("SP_CANCEL_FOLLOW_POP_NEXT_DATE", TimeUtils.getTimeString(calendar.getTime()));
    }
}
