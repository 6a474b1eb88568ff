/*
 * Keeps a static list of LyricDownloadTask objects that share one Context and busy message, each
 * given LyricPanel's class name as its record name. setContext must be called before addTask.
 * executeLastTask starts the newest task. finishTask drops the newest entry and, once taskCount
 * reaches zero, calls reset, which also clears the context.
 */
package evrivex.particle.videostatus.editorLyric;

import android.content.Context;

import java.util.ArrayList;

public class LyricDownTaskManager {

	public static int taskCount;
	public static int totalCount ;

	public static Context context;
	public static ArrayList<LyricDownloadTask> tasks;

	public static class NullContextException extends Exception {
		NullContextException(String message) {
			super(message);
		}
	}

	public static String busyMessage = "Please waite Lyrics download in process.";

	public static void setContext(Context c) {
		context = c;
	}

	public static void addTask(int item, String url, String filePath,
						long fileLength, String extTag)
			throws NullContextException {
		if (context == null) {
			throw new NullContextException(
					"mDownContext is null, You Must set context before adding item");
		} else {
			taskCount++;
			totalCount++;			

			if (tasks == null) 
				tasks = new ArrayList<LyricDownloadTask>();
			LyricDownloadTask task = new LyricDownloadTask(item, busyMessage,
					context, filePath, url, fileLength, extTag,
					LyricPanel.class.getName());

			tasks.add(task);
		}
	}

	/**
	 * With two tasks added, the first call leaves taskCount at 1. The second brings it to 0 and
	 * resets, so setContext is needed again before the next addTask.
	 */
	public static void finishTask() {
		taskCount--;
		if (tasks.size() > 0){
			tasks.remove(tasks.size() - 1);
		}
		if (taskCount == 0) {
			reset();
		}
	}

	public static void executeLastTask() {
		tasks.get(tasks.size() - 1).execute(new Void[] {});
	}
	
	public static void reset(){
		taskCount=0;
		totalCount=0;
		if(tasks != null)
			tasks.clear();	
		context = null;
		
	}
}
