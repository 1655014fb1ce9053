/*
 * Tests the bolt that turns each idTime group into one cowresultdata row of means, standard
 * deviations and a behavior label. The cluster and session are static and shared, and the table is
 * truncated before each test. Each test gets a newly prepared bolt, so nothing buffered in one
 * test reaches another.
 */
package edu.cynovia.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.tuple.Fields;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs against the Cassandra that services/start runs
 */
class RecordDataTimeStampBoltTest {

    private static Cluster cluster;
    private static Session session;
    private final RecordDataTimeStampBolt bolt = new RecordDataTimeStampBolt();

    @BeforeAll
    static void connect() {
        cluster = Cluster.builder().addContactPoint("127.0.0.1").build();
        session = cluster.connect("cowdata");
    }

    @AfterAll
    static void close() {
        cluster.close();
    }

    @BeforeEach
    void emptyTableAndPrepareBolt() {
        session.execute("TRUNCATE cowresultdata");
        bolt.prepare(Map.of(), null, mock(OutputCollector.class));
    }

    /**
     * Latitude and longitude are fixed, so every row holds means of 48.1 and -1.6.
     */
    private void send(int idTime, double gravAccX, double rotRateX, double rotRateY) {
        bolt.execute(Tuples.of(new Fields("idTime", "gravAccX", "rotRateX", "rotRateY", "latitude", "longitude",
                "kafkaReadDateTime"), List.of(String.valueOf(idTime), String.valueOf(gravAccX),
                String.valueOf(rotRateX), String.valueOf(rotRateY), "48.1", "-1.6", LocalDateTime.now().toString())));
    }

    /**
     * Rows as [datatime, mGx, sGx, mRx, sRx, mRy, sRy, mLatitude, mLongitude, behavior], sorted
     */
    static List<String> rows(Session session) {
        // Cassandra does not return rows in insertion order, so rows are compared as sorted
        // strings.
        return session.execute("SELECT datatime, mgx, sgx, mrx, srx, mry, sry, mlatitude, mlongitude, behavior"
                + " FROM cowresultdata").all().stream().map(Row::toString).sorted().collect(Collectors.toList());
    }

    @Test
    void behaviorFollowsTheMeanAndStandardDeviations() {
        // In group 1, gravAccX 0.78 and 0.82 give mean 0.8 and deviation 0.02, rotRateX 0.0 and
        // 1.0 give 0.5 and 0.5, and rotRateY 0.1 and 0.3 give 0.2 and 0.1. The expected label is
        // GRA.
        send(1, 0.78, 0.0, 0.1);
        send(1, 0.82, 1.0, 0.3);
        // gravAccX as for grazing, rotRateX deviating too much
        send(2, 0.78, 0.0, 0.1);
        send(2, 0.82, 2.0, 0.1);
        send(3, 0.29, 0.0, 0.1);
        send(3, 0.31, 0.2, 0.1);
        // gravAccX as for ruminating, rotRateX deviating too much
        send(4, 0.29, 0.0, 0.1);
        send(4, 0.31, 0.5, 0.1);
        // mean gravAccX between the two ranges
        send(5, 0.5, 0.0, 0.1);
        send(5, 0.5, 0.2, 0.1);
        // No later idTime arrives to close group 5, so cleanup() has to write it.
        bolt.cleanup();
        assertEquals(List.of("Row[1, 0.8, 0.02, 0.5, 0.5, 0.2, 0.1, 48.1, -1.6, GRA]",
                "Row[2, 0.8, 0.02, 1.0, 1.0, 0.1, 0.0, 48.1, -1.6, OTHERS]",
                "Row[3, 0.3, 0.01, 0.1, 0.1, 0.1, 0.0, 48.1, -1.6, RUM]",
                "Row[4, 0.3, 0.01, 0.25, 0.25, 0.1, 0.0, 48.1, -1.6, OTHERS]",
                "Row[5, 0.5, 0.0, 0.1, 0.1, 0.1, 0.0, 48.1, -1.6, OTHERS]"), rows(session));
    }

    @Test
    void groupIsWrittenWhenIdTimeChangesAndCleanupWritesTheBufferedOne() {
        send(7, 0.78, 0.0, 0.1);
        send(7, 0.82, 1.0, 0.3);
        // Nothing is written while idTime stays at 7.
        assertEquals(List.of(), rows(session));
        send(8, 0.3, 0.0, 0.1);
        // The arrival of idTime 8 writes group 7 at once.
        assertEquals(List.of("Row[7, 0.8, 0.02, 0.5, 0.5, 0.2, 0.1, 48.1, -1.6, GRA]"), rows(session));
        // Group 8 holds a single record, so its deviations are 0.0.
        bolt.cleanup();
        assertEquals(List.of("Row[7, 0.8, 0.02, 0.5, 0.5, 0.2, 0.1, 48.1, -1.6, GRA]",
                "Row[8, 0.3, 0.0, 0.0, 0.0, 0.1, 0.0, 48.1, -1.6, OTHERS]"), rows(session));
    }
}
