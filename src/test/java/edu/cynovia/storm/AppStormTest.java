/*
 * End-to-end test that empties the result table, starts the program and produces three seconds of
 * records plus the closing line to partition 0. It then waits until the consumer group has
 * committed past the last record and compares the stored rows. Because the wait goes by committed
 * offsets rather than table contents, it ends only once every record, the closing line included,
 * has gone through.
 */
package edu.cynovia.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

/**
 * Runs the program as a user does, against the Kafka and Cassandra that services/start runs
 */
class AppStormTest {

    private static final TopicPartition PARTITION = new TopicPartition("cow-datas-topic", 0);

    @Test
    void storesEachSecondOnceAndCommitsTheClosingLine() throws Exception {
        Map<String, Object> kafka = Map.of("bootstrap.servers", "localhost:9092");
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build();
             Session session = cluster.connect("cowdata");
             Admin admin = Admin.create(kafka);
             KafkaProducer<String, String> producer = new KafkaProducer<>(kafka, new StringSerializer(),
                     new StringSerializer())) {
            session.execute("TRUNCATE cowresultdata");
            AppStorm.main(new String[0]);
            // Two records for each of seconds 11, 12 and 13. The first field's whole second is the
            // row key, so these six lines should give three rows, and the closing line, with
            // idTime 0, gives none.
            for (String value : List.of("11.0,0.78,0.0,0.1,48.1,-1.6", "11.5,0.82,1.0,0.1,48.1,-1.6",
                    "12.0,0.29,0.0,0.1,48.1,-1.6", "12.5,0.31,0.2,0.1,48.1,-1.6", "13.0,0.5,0.0,0.1,48.1,-1.6",
                    "13.5,0.5,2.0,0.1,48.1,-1.6", "0,end_File,0,0,0,0")) {
                producer.send(new ProducerRecord<>(PARTITION.topic(), value));
            }
            producer.flush();
            // The latest offset is the one after the last record sent, which is also the value the
            // committed offset takes once that record is done.
            long end = admin.listOffsets(Map.of(PARTITION, OffsetSpec.latest())).partitionResult(PARTITION).get()
                    .offset();
            long deadline = System.currentTimeMillis() + 120_000;
            // Polled every 500 ms for up to 120 s. A group with no commit yet reads as -1 and
            // keeps the loop going.
            while (committedOffset(admin) < end) {
                assertTrue(System.currentTimeMillis() < deadline, "the closing line's offset is not committed");
                Thread.sleep(500);
            }
            // Lets the topology shut down, and cleanup() run, after its two-second pause
            Thread.sleep(5000);
            // For second 12, gravAccX 0.29 and 0.31 give mean 0.3 and population deviation 0.01,
            // and rotRateX 0.0 and 0.2 give 0.1 and 0.1.
            assertEquals(List.of("Row[11, 0.8, 0.02, 0.5, 0.5, 0.1, 0.0, 48.1, -1.6, GRA]",
                    "Row[12, 0.3, 0.01, 0.1, 0.1, 0.1, 0.0, 48.1, -1.6, RUM]",
                    "Row[13, 0.5, 0.0, 1.0, 1.0, 0.1, 0.0, 48.1, -1.6, OTHERS]"),
                    RecordDataTimeStampBoltTest.rows(session));
        }
    }

    private static long committedOffset(Admin admin) throws Exception {
        OffsetAndMetadata committed = admin.listConsumerGroupOffsets("client1").partitionsToOffsetAndMetadata()
                .get().get(PARTITION);
        return committed == null ? -1 : committed.offset();
    }
}
