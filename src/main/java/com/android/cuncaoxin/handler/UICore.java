/*
 * Holds one shared UICore that keeps the current Context, a home Handler and a lazily fetched
 * ConnectivityManager, and passes broadcasts and database opening on to that Context. setContext
 * must be called before sendBroadcast or openOrCreateDatabase, since both dereference the Context
 * directly. eventTask builds a CommandTaskEvent for a UI event and command number and keeps it in
 * a static field, so getCommandTaskEvent and quitapp can reach the latest task. quitapp clears all
 * held state and the instance itself, and the next getInstance call then builds a fresh one.
 */
package com.android.cuncaoxin.handler;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.android.cuncaoxin.base.ParentActivity;
import com.android.cuncaoxin.event.BasicUIEvent;
import com.android.cuncaoxin.event.CommandTaskEvent;

public class UICore {
	private static UICore ins = new UICore();

	/***
	 * 获取UI工具实例
	 * 
	 */
	public static UICore getInstance() {
		// The instance is rebuilt here because quitapp sets it to null.
		if (ins == null)
			ins = new UICore();
		return ins;
	}

	private Handler homeHandler;

	public void setHomeHandler(Handler handler) {
		homeHandler = handler;
	}

	public void cancelInBackground() {
		if (context == null) {

		}
	}



	private ConnectivityManager conMgr;


	/**
	 * 获取网络管理对象[初始化一次]
	 * 
	 * @return
	 */
	public ConnectivityManager getConnectivityManager() {
		// Returns null until getNetWorkInfo has fetched the service at least once.
		return conMgr;
	}


	/**
	 * 获取网络信息[如果不能得到管理器对象，如果没有可用连接，返回null]
	 * 
	 * @return
	 */
	public android.net.NetworkInfo getNetWorkInfo() {
		// The manager is fetched from the Context once and cached. With no Context yet, null is
		// returned and nothing is cached, so a later call can try again.
		if (conMgr == null) {
			if (context == null)
				return null;
			conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return conMgr.getActiveNetworkInfo();
	}


	private Context context;// 保存当前的context[不带context无法进行ui相关的操作]

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void sendBroadcast(Intent intent) {
		context.sendBroadcast(intent);
	}


	public static void hapticFeedback(View view) {
	}


	/** open or create data base */
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, mode, factory);
	}


	/**
	 * Holds only the most recently started task, because each eventTask call replaces it.
	 */
	private static CommandTaskEvent commandTask;

	/**
	 * 启动异步任务
	 * 
	 * @param basicUIEvent[ui事件]
	 * @param tips[提示语]
	 * @param CommandID[命令编号]
	 * @param obj[参数对象]
	 */
	public static void eventTask(BasicUIEvent basicUIEvent,
                                 ParentActivity context, int CommandID, String tips, Object obj) {
		try {

			// The command number goes to the task as its first argument in string form, followed
			// by obj. If construction or execute throws, context.destroyDialog is called.
			commandTask = new CommandTaskEvent(basicUIEvent, context, tips);
			commandTask.execute(String.valueOf(CommandID), obj);
		} catch (Exception e) {
			e.printStackTrace();
			context.destroyDialog();
		}

	}


	public void quitapp() {
		cancelInBackground();
		context = null;
		homeHandler = null;
		conMgr = null;
		// Dropping the singleton means getInstance builds a new one with no Context, so setContext
		// must be called again before any method that needs the Context.
		ins = null;
		if (commandTask != null) {
			// The task is cancelled with interruption allowed unless it is already cancelled, and
			// it is then released.
			if (!commandTask.isCancelled()) {
				commandTask.cancel(true);
			}
			commandTask = null;
		}
	}


	/**
	 * 获取异步任务事件
	 * 
	 * @return
	 */
	public static CommandTaskEvent getCommandTaskEvent() {
		return commandTask;
	}

}
