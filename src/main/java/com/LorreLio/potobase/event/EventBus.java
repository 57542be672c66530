package com.LorreLio.potobase.event;

import android.os.Handler;
import android.os.Looper;

public class EventBus {

    /**
     * Two independent instances: subscribers on one never receive what is sent to the other.
     */
    private static final com.squareup.a.b primaryBus = new MainThreadBus();

    private static final com.squareup.a.b secondaryBus = new MainThreadBus();

    public static com.squareup.a.b getPrimaryBus(){
        return primaryBus;
    }

    public static com.squareup.a.b getSecondaryBus(){
        return secondaryBus;
    }

    // Delivers events on the main thread; posts from other threads are handed to the main looper.
    private static class MainThreadBus extends com.squareup.a.b{


        /**
         * The lock is held only while dispatching on the main thread or scheduling on another
         * thread.
         */
        @Override public synchronized void a(final Object event) {
            if(Looper.myLooper() == Looper.getMainLooper()){
                try {
                    super.a(event);
                }catch (Exception e){
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MainThreadBus.super.a(event);
                        }
                    });
                }

            }else {
                // The caller returns before subscribers run, and delivery waits for the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.a(event);
                    }
                });
            }
        }
    }
}
