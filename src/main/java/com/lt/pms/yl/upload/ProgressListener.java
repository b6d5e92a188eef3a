/*
 * Receives the cumulative byte count after each write, not the size of that write.
 */
package com.lt.pms.yl.upload;

public interface ProgressListener {
	   public void transferred(long num);
}
