// Stands in for the call/meeting SDK's foundation: a thread that runs the tasks handed to it one
// after another, in order, until it is told to quit.
package com.calvodor.foundation.common.util;

import java.util.concurrent.LinkedBlockingQueue;

public class EventDispatcherThread extends Thread {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean quit;

    public void startDispatch() {
        setDaemon(true);
        start();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
