/*
 * Shows a sale countdown whose text and status move from waiting, through the five-minute warning
 * and the countdown, to ended. setTimeStamp compares start and end with ElapsedTimeUtil's clock.
 * It then either queues handler messages and runnables for the waiting phases or calls
 * computeRemaining at once. computeRemaining splits the time left into days to seconds and starts
 * a java.util.Timer. Each second the timer thread calls tick and posts message 2, or message 3
 * once every field is zero, to the handler, which redraws the text and tells the listener. Message
 * 3 and onDetachedFromWindow stop the timer and clear the handler queue.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavario.partner.app.Logger;
import com.quavario.partner.utils.common.ElapsedTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 秒杀倒计时控件
 */
public class TimerTextView extends TextView {

	//0 未开始,1:显示开枪时间，2：倒计时，3：结束，4：即将开抢
	private int status;
	private Context context;
	/**
	 * Told on entering each status. For status 2, whether a listener is set also decides, together
	 * with countdownMode, which countdown text is shown.
	 */
	private OnTimerStatusChangeListener statusListener;

	/**
	 * 秒杀倒计时状态监听器
	 */
	public static interface OnTimerStatusChangeListener {
		// status: 0 未开始,1:显示开枪时间，2：倒计时，3：结束，4：即将开抢
		public void onStatusChanged(View view, int status);
	}

	public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TimerTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Remaining time, set by computeRemaining and lowered by tick on the timer thread. The handler
	 * reads it for message 2.
	 */
	private long days;
	private long hours;
	private long minutes;
	private long seconds;

	/**
	 * Set by setTimeStamp and read only to build the start text of message 1 and the end text of
	 * message 3.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Cleared by stopTimer. A task run that finds it false cancels the timer instead of ticking.
	 */
	private boolean running = false;// 定时器运行标志

	/**
	 * Starts at construction time, so tick takes nothing off until at least 1000 ms have passed
	 * since the view was created.
	 */
	private long lastTickMillis = ElapsedTimeUtil.getElapsedTime();// 上次定时时间点
	private long tickIntervalMillis = 1000;// 两次tick之间的毫秒数,1秒
	
	/**
	 * 左数"时分秒"文字为黑色背景，白色字体
	 * @param msg
	 */
	private void highlightCountdown(String msg){

    	int length = msg.length();
		// 将 “时、分、秒” 设置为黑色背景，白色字体
		SpannableString spannableString = new SpannableString(msg);
		// The text ends in "HH\t:\tMM\t:\tSS", 12 characters. So from the end, 12..10 is the
		// hours, 7..5 the minutes and the last 2 the seconds. These offsets hold only while all
		// three fields are padded to two digits.
		setBackgroundColor(spannableString, "#676767", length-12, length-10);
		setForegroundColor(spannableString, "#ffffff", length-12, length-10);
		setBackgroundColor(spannableString, "#676767", length-7, length-5);
		setForegroundColor(spannableString, "#ffffff", length-7, length-5);
		setBackgroundColor(spannableString, "#676767", length-2, length);
		setForegroundColor(spannableString, "#ffffff", length-2, length);
		setText(spannableString);
	}

	/**
	 * Moves the countdown back one second only if at least 1000 ms have passed since the last
	 * accepted tick. Each field borrows from the next larger one, e.g. 0 d 1:00:00 becomes 0 d
	 * 0:59:59.
	 */
	private void tick() {
		long now = ElapsedTimeUtil.getElapsedTime();
		if (now - lastTickMillis >= 1000) {
			lastTickMillis = now;
	
			//秒数
			seconds -= 1;
			if(seconds < 0){
				//分钟
				minutes -=1;
				seconds = 59;
				if(minutes < 0){
					//小时
					minutes = 59;
					hours -= 1;
					if(hours < 0){
						hours = 23;
						//天
						days -= 1;	
					}
				}
			}
		}
	}

	/**
	 * Message codes are the same numbers as the status values. The timer thread only posts here,
	 * so every text change happens on this handler's thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 显示开枪时间
				if (statusListener != null) {
					statusListener.onStatusChanged(TimerTextView.this, 1);
				}
				if(startCalendar != null){
					// Calendar.MONTH counts from 0, hence the +1. For example, 9 March at 08:05
					// gives 3月9日\t08:05\t开抢.
					String times = new StringBuffer().append(startCalendar.get(Calendar.MONTH)+1).append("月").append(startCalendar.get(Calendar.DATE)).append("日").append("\t")
					.append(padTwoDigits(startCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(padTwoDigits(startCalendar.get(Calendar.MINUTE))).append("\t开抢").toString();
					showStartText(times);
				}else{
					setText("秒杀即将开始");
				}
				// The listener is called before status changes here, as in cases 2 and 3, so
				// getStatus inside onStatusChanged still returns the previous value.
				status = 1;
				break;
			case 2:// 倒计时2
				// The listener hears about status 2 only on entering it, not on every one-second
				// refresh.
				if (statusListener != null && status != 2) {
					statusListener.onStatusChanged(TimerTextView.this, 2);
				}
				status = 2;
					// Countdown mode with a listener shows plain text with unpadded hours.
					// Otherwise the padded layout is used, which highlightCountdown needs for its
					// fixed offsets.
					if(countdownMode && statusListener != null){
						// For 1 d 2:03:04 left this gives 距结束还剩：1 天\t2:03:04. The days part is
						// left out when days is 0.
						String text = new StringBuffer("距结束还剩：").append((days>0)? (days+" 天\t"):"").append( 
								hours).append(":").append(padTwoDigits(minutes)).append(":").append(padTwoDigits(seconds)).toString();
						setText(text);
					}else{
						// For 0 days and 1:02:03 this gives 距结束\t01\t:\t02\t:\t03, whose last 12
						// characters highlightCountdown styles.
						String text = new StringBuffer("距结束\t")
							.append((days>0) ? (days + " 天\t"):"")
							.append(padTwoDigits(hours)).append("\t:\t")
							.append(padTwoDigits(minutes)).append("\t:\t")
							.append(padTwoDigits(seconds)).toString();
						highlightCountdown(text);
					}
				break;
			case 3:// 结束
				if (statusListener != null)
					statusListener.onStatusChanged(TimerTextView.this, 3);
				// For an end of 9 March 18:30 this gives 3月9日\t18:30已结束. The fixed text is used
				// only when no end time was set.
				String endText = (endCalendar != null) ? new StringBuffer().append(endCalendar.get(Calendar.MONTH)+1).append("月")
				.append(endCalendar.get(Calendar.DATE)).append("日")
				.append("\t").append(endCalendar.get(Calendar.HOUR_OF_DAY)).append(":")
				.append(padTwoDigits(endCalendar.get(Calendar.MINUTE))).append("已结束").toString() : "秒杀已结束";
				status = 3;
				// Drops queued countdown messages and pending start runnables, so nothing moves
				// the view out of the ended state afterwards.
				handler.removeCallbacksAndMessages(null);

				// Clearing the flag lets a later setTimeStamp call run again.
				stampSet = false;
				// Cancels the timer so it sends no further message 2 or 3.
				stopTimer();
				setText(endText);
				break;
			case 4://选中，但是未到开枪时间,status=4标志
				// Message 4 changes only the status and tells the listener. The text set by
				// message 1 stays as it is.
				status = 4;
				if (statusListener != null)
					statusListener.onStatusChanged(TimerTextView.this, 4);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The task runs on the Timer's background thread, first at once and then every second, and
	 * only sends messages to the handler.
	 */
	public void startTimer() {
		// Set before scheduling, because the first run comes at once and must already tick.
		running = true;
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (running) {
					tick();
					// All fields at zero means the countdown is over, so message 3 is sent instead
					// of a refresh.
					if((days + hours + minutes + seconds) > 0){
						Message msg2 = Message.obtain();
						msg2.what = 2;
						handler.sendMessage(msg2);
					}
					else {
						// 倒计时结束
						Message msg3 = Message.obtain();
						msg3.what = 3;
						handler.sendMessage(msg3);
					}
				} else {
					// Once stopTimer has cleared running, the next run cancels its own timer.
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if(timerTask != null){
						timerTask = null;
					}
				}
			}
		};

		// A new Timer is made on every call and replaces the field without cancelling the one
		// before, so stopTimer must come between two calls.
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000); // 1s
		
	}

	/**
	 * 倒计时
	 */
	private boolean countdownMode;
	/**
	 * Selects the plain countdown text of message 2 when a listener is set, then goes through
	 * setTimeStamp, so the stampSet guard applies here too. countdownMode is never set back to
	 * false.
	 */
	public void startCountdown(long startTime, long endTime){
		countdownMode = true;
		setTimeStamp(startTime, endTime);
	}
	/**
	 * 停止倒计时
	 */

	public void stopTimer() {
		// Clearing running also makes any task run still queued on the timer thread cancel instead
		// of ticking.
		running = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		
	}

	/**
	 * 补充两位数
	 */
	private String padTwoDigits(long num) {
		StringBuffer sb = new StringBuffer();
		sb.append(num);
		// Only values below 10 get a leading zero, so 7 becomes 07 while 123 stays 123.
		if (num < 10) {
			sb.insert(0, "0");
		}
		return sb.toString();
	}

	/**
	 * After the first setTimeStamp, later calls do nothing until the ended state resets this flag.
	 */
	protected boolean stampSet = false; // 防止多次设置时间戳

	/**
	 * 时间戳设置开始时间，结束时间
	 * @param startStamp
	 * @param endStamp
	 */
	public void setTimeStamp(long startStamp, long endStamp) {
		if (stampSet){
			return;
		}
		stampSet = true;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startStamp);
		
		endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endStamp);
		
		Logger.logDebug("TimerTextView", "setTimeStamp,startDateTime:"+startCalendar+",endDateTime:"+endCalendar);
		
		// startStamp and endStamp are compared with this value, so they must be milliseconds on
		// the same clock as ElapsedTimeUtil.getElapsedTime().
		long curStamp = ElapsedTimeUtil.getElapsedTime();

		// A current time exactly equal to startStamp or endStamp falls through to the last branch
		// and starts the countdown at once.
		if (curStamp < startStamp) {
			handler.sendEmptyMessage(1);
			// More than 5 minutes ahead, the start time is shown now, status 4 comes 5 minutes
			// before start, and the countdown begins at start. For a start 20 minutes away: status
			// 4 after 15 min, countdown 5 min later.
			if ((startStamp - curStamp) > 5 * 60 * 1000) {
				handler.postDelayed(new Runnable() { // 开始时间 - 当前时间 - 5分钟
					
					@Override
					public void run() {
						handler.sendEmptyMessage(4); // 开抢在5分钟之内，进入未开枪状态,status=4标志
						// The delay is measured when the outer runnable fires, so it is the time
						// left until start at that moment.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// 倒计时
								long curStamp = ElapsedTimeUtil.getElapsedTime();
								// The countdown is measured to endStamp from the moment this
								// runnable fires.
								computeRemaining(endStamp, curStamp);
							}
						}, startStamp - ElapsedTimeUtil.getElapsedTime());
					}
				}, (startStamp - curStamp) - 5 * 60 * 1000); // 开始时间 - 当前时间 - 5分钟
			} else {
				// 开抢时间
				handler.sendEmptyMessageDelayed(4,500);
				// Within 5 minutes of start, status 4 follows after 500 ms and the countdown
				// begins at the start time.
				handler.postDelayed(new Runnable() { // 开始时间 - 当前时间

					@Override
					public void run() {
						// 倒计时
						long curStamp = ElapsedTimeUtil.getElapsedTime();
						computeRemaining(endStamp, curStamp);
					}
				}, startStamp - ElapsedTimeUtil.getElapsedTime());
			}
		} else if (curStamp > endStamp) {
			// 结束
			handler.sendEmptyMessage(3);
		} else {
			// 倒计时
			computeRemaining(endStamp, curStamp);
		}
		Logger.logDebug("TimerTextView", "setTimeStamp,curStamp:" + curStamp + ",startStamp:" + startStamp + ",endStamp:" + endStamp);
	}

	/**
	 * Splits the remaining time into days, hours, minutes and seconds, then starts ticking.
	 * Example: 90,061,000 ms gives 1 d 1 h 1 min 1 s.
	 */
	private void computeRemaining(long endStamp, long curStamp) {
		long remaining = endStamp - curStamp;
		days = remaining / (24 * 3600 * 1000);
		remaining %= (24 * 3600 * 1000);
		hours = remaining / (3600 * 1000);
		remaining %= (3600 * 1000);
		minutes = remaining / (60 * 1000);
		remaining %= (60 * 1000);
		seconds = remaining / (1000);
		
		startTimer();
	}

	/**
	 * 设置字体颜色
	 * @param spannable
	 * @param colorString
	 * @param start
	 * @param end
	 */
	private void setForegroundColor(Spannable spannable, String colorString, int start, int end) {
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	
	/**
	 * 显示开抢前的时间
	 * @param text
	 */
	private void showStartText(String text){
		SpannableString spannableString = new SpannableString(text);
		// The start text from message 1 is always at least 13 characters long, so the range 0..11
		// stays inside it.
		setForegroundColor(spannableString, "#c02240", 0, 11);
		setText(spannableString);
	}
	
	/**
	 * 设置背景色
	 * @param spannable
	 * @param fillColor
	 * @param start
	 * @param end
	 */
	private void setBackgroundColor(Spannable spannable,String fillColor,int start,int end){
		spannable.setSpan(new BackgroundColorSpan(Color.parseColor(fillColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * 返回状态
	 * 
	 * @return
	 */
	public int getStatus() {
		// The last status set by the handler. It is 0 before any message has been handled.
		return status;
	}

	/** 当View被释放的时候，对Runnable和Handler进行一次释放，避免发生不必要的内存泄露。 */
	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer and clears queued messages and runnables, so nothing updates this view
		// after it leaves the window.
		super.onDetachedFromWindow();
		stopTimer();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 设置状态监听器
	 * @param listener
	 */
	public void setOnTimerStatusChangeListener(OnTimerStatusChangeListener listener) {
		this.statusListener = listener;
	}
}
