/*
 * A unit of work whose doTask runs it and returns an int result.
 */
package com.gensee.taskret;

public interface IGSTask {
    int doTask();
}
