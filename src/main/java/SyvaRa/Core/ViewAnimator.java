/*
 * Redraws a view at a fixed rate: it posts itself NEXT messages, and each one invalidates the view
 * and schedules the next.
 */
package SyvaRa.Core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

public class ViewAnimator extends Handler
{
    View view;
    boolean running = false;
    int diff;
    long nextTime;
    public static final int NEXT = 0;
    
    public ViewAnimator(View view, int fps) {
        this.view = view;
        // Integer milliseconds per frame: 30 fps gives 33, and an fps of 0 throws
        // ArithmeticException.
        this.diff = 1000 / fps;
    }
 
    public ViewAnimator(View view) {
        this(view, 30);
    }
 
    public void start() {
        if (!running) {
            running = true;
            Message m = this.obtainMessage(NEXT);
            
            this.sendMessageAtTime(m, SystemClock.uptimeMillis());
        }
    }
    
    public void stop() {
        running = false;
        removeMessages(NEXT);
    }
    
    @Override
    public void handleMessage(Message msg) {
        // stop() removes the pending message; one it could not remove is dropped here and posts no
        // new one.
        if (!running) {
            return;
        }
        
        if(msg.what == NEXT) {
            view.invalidate();
            
            Message idle = this.obtainMessage(NEXT);
            long mil = SystemClock.uptimeMillis();
            
            // When behind schedule, it restarts from now instead of posting catch-up frames:
            // nextTime 100, now 150 and diff 33 post at 183 and set the next target to 216.
            if (nextTime < mil) {
                nextTime = mil + diff;
            }
            
            this.sendMessageAtTime(idle, nextTime);
            nextTime += diff;
        }
    }
}
