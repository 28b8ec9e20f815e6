/*
 * Standalone program that schedules five printing tasks to run every second on a two-thread pool.
 * It cancels the first task's future right after scheduling it.
 */
package com.garvanix.um.task.syn.server.multiorg;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class testThreadPool {

	public static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor=new ScheduledThreadPoolExecutor(2);
	
	public static void main(String[] args) {
		
		testThreadPool tr=new testThreadPool();
		
		Thread thread1=tr.createNewThread("1");
		// The Thread objects are never started themselves; the pool calls their run method as a
		// plain Runnable, so task 1 runs once or not at all before the cancel.
		ScheduledFuture sf=	scheduledThreadPoolExecutor.scheduleAtFixedRate(thread1, 0, 1, TimeUnit.SECONDS);
		scheduledThreadPoolExecutor.scheduleAtFixedRate(tr.createNewThread("2"), 0, 1, TimeUnit.SECONDS);
		scheduledThreadPoolExecutor.scheduleAtFixedRate(tr.createNewThread("3"), 0, 1, TimeUnit.SECONDS);
		scheduledThreadPoolExecutor.scheduleAtFixedRate(tr.createNewThread("4"), 0, 1, TimeUnit.SECONDS);
		scheduledThreadPoolExecutor.scheduleAtFixedRate(tr.createNewThread("5"), 0, 1, TimeUnit.SECONDS);
		sf.cancel(true);
		
	}
	
	public Thread createNewThread(final String name) {
		
		Thread thread=new Thread() {
			public void run() {
				// With no Runnable target, Thread.run does nothing here, so only the print has an
				// effect.
				super.run();
				System.out.println(new Date().toLocaleString()+",My Name is:"+name);
				int nowSize=scheduledThreadPoolExecutor.getActiveCount();
				long pool=scheduledThreadPoolExecutor.getTaskCount();
				
			}
		};
		return thread;
		
	}

}
