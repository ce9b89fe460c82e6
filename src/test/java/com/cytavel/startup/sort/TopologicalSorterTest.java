/*
 * Sorts three node indices where addEdge(a, b) places a before b. With edges 0→1, 0→2 and 1→2, the
 * only order that satisfies all three is 0, 1, 2.
 */
package com.cytavel.startup.sort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TopologicalSorterTest {

    @Test
    public void aTaskWithTwoDependenciesComesAfterBoth() {
        // 0 <- 1, and 2 depends on 0 and 1
        TopologicalSorter sorter = new TopologicalSorter(3);
        sorter.addEdge(0, 1);
        sorter.addEdge(0, 2);
        sorter.addEdge(1, 2);

        assertEquals(Arrays.asList(0, 1, 2), sorter.sort());
    }
}
