package de.zalriza.android.laborapp.audio;

/**
 * Uniform execution interface.
 */
public interface Task {
	/**
	 * Performs the task's work.
	 */
	void execute();
}
