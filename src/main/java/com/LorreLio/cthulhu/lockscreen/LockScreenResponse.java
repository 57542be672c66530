package com.LorreLio.cthulhu.lockscreen;

/**
 * Gson model of the lock/config reply: the server's envelope {"code":1,"msg":"ok","data":{...}}
 * whose data holds the top-screen switch (1 on) and the delay in milliseconds of in-app use
 * before the top screen shows.
 */
public class LockScreenResponse {
    public int code;
    public String msg;
    public Config data;

    public static class Config {
        public int topScreenState;
        public long topScreenDelay;
    }
}
