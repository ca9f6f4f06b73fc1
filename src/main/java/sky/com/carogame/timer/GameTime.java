/*
 * Counts down a turn on a TextView, showing the remaining seconds as it goes. When time runs out,
 * it shows a timeout text and posts TIMER_MESSAGE with an EndTime bundle to the handler.
 */
package sky.com.carogame.timer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class GameTime extends CountDownTimer {

    TextView tvTime;
    Handler handler;

    public final static int TIMER_MESSAGE = 4;
    public static int TOTAL_TIME = 60000;
    public static int COUNTDOWN_TIME = 1000;

    public GameTime(long millisInFuture, long countDownInterval, TextView tvTime, Handler handler) {
        super(millisInFuture, countDownInterval);
        this.tvTime = tvTime;
        this.handler = handler;

    }

    @Override
    public void onFinish() {
        tvTime.setText("Hết giờ");
        Message m = new Message();
        m.what = TIMER_MESSAGE;
        Bundle bundle = new Bundle();
        bundle.putString("EndTime", "time is off");
        m.setData(bundle);
        handler.sendMessage(m);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds rounded down, so 9500 ms left shows 9. The text turns red once less
        // than 10000 ms remain.
        tvTime.setText("Time: " + (millisUntilFinished / 1000));
        if(millisUntilFinished < 10000) {
            tvTime.setTextColor(Color.RED);
        } else {
            tvTime.setTextColor(Color.BLUE);
        }
    }


}
