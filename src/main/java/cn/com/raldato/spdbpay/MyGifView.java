/*
 * Plays the looping loading GIF, decoded from a raw resource into a Movie when the view is
 * created. Each draw sets the frame from the uptime elapsed since the first draw, modulo the
 * movie's length, and invalidates itself so drawing never stops. The frame is placed near the
 * screen centre using sizes from XiaoPuPayActivity.
 */
package cn.com.raldato.spdbpay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class MyGifView extends View {
//获取到这个组件的Movie对象
private Movie gifMovie = decodeLoading();

private Movie decodeLoading() {
InputStream is = getResources().openRawResource(com.cytavel.majia.R.drawable.loading);
try {
return Movie.decodeStream(is);
} finally {
try { is.close(); } catch (IOException e) { }
}
}

private long startTime;

public MyGifView(Context context, AttributeSet attrs) {
super(context, attrs);
}

@Override
protected void onDraw(Canvas canvas) {
//当前系统时间
long curTime = SystemClock.uptimeMillis();

if (startTime == 0) 
{
//记录画面显示的时间
startTime = curTime;
}

if (gifMovie != null)
{
//显示的时间长度 
int duration = gifMovie.duration();

//y一直显示，所以算出从显示起到现在一共经过了多长时间
int relTime = (int)((curTime - startTime) % duration);

//通知Movie显示的时间
gifMovie.setTime(relTime);

//指示Movie显示图形
gifMovie.draw(canvas, XiaoPuPayActivity.screenWidth/2-70, XiaoPuPayActivity.screenHeight/2-70);

//再次通知Android系统刷新View
invalidate();
}
}
}
