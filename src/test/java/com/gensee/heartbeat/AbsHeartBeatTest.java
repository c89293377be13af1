/*
 * Checks AbsHeartBeat's round scheduling with an anonymous subclass that overrides nothing. Each
 * doTasks call runs at most one queued task in the order added, then runs the VOD beat and then
 * the live beat, whichever are on. The log keeps the order of task names and beat calls so each
 * round can be compared as a string.
 */
package com.gensee.heartbeat;

import static org.junit.Assert.assertEquals;

import com.gensee.taskret.IGSTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AbsHeartBeat: one task per doTasks; return codes 1/2 switch the VOD beat, 3/4 the live beat. */
@RunWith(RobolectricTestRunner.class)
public class AbsHeartBeatTest {
    /**
     * The log records task names and beat calls in the order they happen.
     */
    private final List<String> log = new ArrayList<>();

    private IGSTask task(String name, int ret) {
        return () -> {
            log.add(name);
            return ret;
        };
    }

    @Test
    public void tasksRunOnePerRoundAndSwitchTheBeats() {
        // The anonymous subclass overrides nothing, so the abstract class's own logic is what is
        // tested.
        AbsHeartBeat hb = new AbsHeartBeat() {
        };
        hb.setCastHBeat(() -> log.add("live"));
        hb.setVodHBeat(() -> log.add("vod"));
        hb.addTask(task("t3", 3));
        hb.addTask(task("t1", 1));
        hb.addTask(task("t0", 0));
        hb.addTask(() -> {
            throw new IllegalStateException("task failed");
        });
        hb.addTask(task("t4", 4));
        hb.addTask(task("t2", 2));

        // Trace by round: t3 returns 3 and turns the live beat on; t1 returns 1 and turns VOD on,
        // and VOD runs before live; t0 returns 0 and the throwing task changes nothing, and
        // neither breaks out of doTasks; t4 returns 4 and turns live off; t2 returns 2 and turns
        // VOD off.
        hb.doTasks();
        assertEquals("[t3, live]", log.toString());
        hb.doTasks();
        assertEquals("[t3, live, t1, vod, live]", log.toString());
        log.clear();
        hb.doTasks();
        hb.doTasks();  // a failing task changes nothing
        assertEquals("[t0, vod, live, vod, live]", log.toString());
        log.clear();
        hb.doTasks();
        assertEquals("[t4, vod]", log.toString());
        log.clear();
        hb.doTasks();
        // With the queue empty and both beats off, this round logs nothing.
        hb.doTasks();  // no task left: the beats stay as they are (both off)
        assertEquals("[t2]", log.toString());
    }
}
