/*
 * Process-wide holder, created lazily through getInstance, for a thread pool ExecutorService that
 * other code installs with setExec. It also holds boolean flags that callers read and write to
 * coordinate queue updates, removals and subpackaging.
 */
package com.norribex.androidclient.entity;

import java.util.concurrent.ExecutorService;

/**持有 executor 整个运行过程只有一个实例对象
 *  */
public class Singleton {

	/**CPU核心数*/
	public static int cpuNums=Runtime.getRuntime().availableProcessors();
	/**程序内开启线程池倍数*/
	public static int POOL_SIZE=3;
	private static Singleton instance = null;
	private boolean singBool;
	
	 private ExecutorService exec;

	/**
	 * Returns null until setExec has been called, because the pool is never created here.
	 */
	public ExecutorService getExec() {
		return exec;
	}

	/**线程池*/
	public void setExec(ExecutorService exec) {
		this.exec = exec;
	}

	/**控制  标记  解决线程安全问题*/
	public boolean isSingBool() {
		return singBool;
	}

	public void setSingBool(boolean singBool) {
		this.singBool = singBool;
	}

	/**单次更新队列数据  解决线程安全问题*/
	private boolean is_SingleUpdate;

	public boolean isIs_SingleUpdate() {
		return is_SingleUpdate;
	}

	public void setIs_SingleUpdate(boolean is_SingleUpdate) {
		this.is_SingleUpdate = is_SingleUpdate;
	}
	/**移除 修改队列数据  标记*/
	private boolean removeFlag;
	
	/**分包*/
	private boolean sing_Subpackage;
	
	
	public boolean isSing_Subpackage() {
		return sing_Subpackage;
	}

	public void setSing_Subpackage(boolean sing_Subpackage) {
		this.sing_Subpackage = sing_Subpackage;
	}

	public boolean isRemoveFlag() {
		return removeFlag;
	}

	public void setRemoveFlag(boolean removeFlag) {
		this.removeFlag = removeFlag;
	}

	private Singleton() {

	}


	/**
	 * The unsynchronized null check skips the lock once the instance exists, and syncInit checks
	 * again under the class lock so that two first callers still create only one instance.
	 */
	public static Singleton getInstance() {
		if (instance == null) {
			syncInit(); 
		}
		return instance;
	}


	public static synchronized void syncInit() {
		if (instance == null) {
			instance = new Singleton();
		}
	}
}
