/*
 * Exposes two independent Otto buses that dispatch events on the main thread. A post from the main
 * thread is delivered at once; a post from any other thread is queued to the main looper, so
 * subscribers run there and the caller returns before they do.
 */
package com.LorreLio.potobase.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class EventBus {

    private static final Bus primaryBus = new MainThreadBus();

    private static final Bus secondaryBus = new MainThreadBus();

    public static Bus getPrimaryBus(){
        return primaryBus;
    }

    public static Bus getSecondaryBus(){
        return secondaryBus;
    }

    // Delivers events on the main thread; posts from other threads are handed to the main looper.
    private static class MainThreadBus extends Bus{


        /**
         * Synchronized on the bus, so posts from different threads enter one at a time.
         */
        @Override public synchronized void post(final Object event) {
            if(Looper.myLooper() == Looper.getMainLooper()){
                try {
                    super.post(event);
                }catch (Exception e){
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainThreadBus.super.post(event);
                        }
                    });
                }

            }else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
