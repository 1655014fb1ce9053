/*
 * Checks the bolt that turns a Kafka record value into the seven fields of a one-second group.
 * send() feeds a tuple laid out as the Kafka spout's five fields, captures what the bolt emits and
 * acks, and rebuilds a named tuple from the bolt's own declared fields, so each test reads the
 * output by field name as the next bolt would.
 */
package edu.cynovia.storm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.apache.storm.task.OutputCollector;
import org.apache.storm.topology.OutputFieldsDeclarer;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class AddIdentifierToFilterTimeStampBoltTest {

    private final AddIdentifierToFilterTimeStampBolt bolt = new AddIdentifierToFilterTimeStampBolt();
    /**
     * JUnit builds a new instance for each test method, so each test gets its own mock and each
     * verify below expects exactly one emit and one ack.
     */
    private final OutputCollector collector = mock(OutputCollector.class);

    /**
     * Sends one Kafka record value through the bolt and returns the emitted tuple, as the next bolt reads it
     */
    @SuppressWarnings("unchecked")
    private Tuple send(String value) {
        bolt.prepare(Map.of(), null, collector);
        Tuple input = Tuples.of(new Fields("topic", "partition", "offset", "key", "value"),
                List.of("cow-datas-topic", 0, 0L, "", value));
        bolt.execute(input);
        ArgumentCaptor<List<Object>> emitted = ArgumentCaptor.forClass(List.class);
        // same() compares by identity, so the emit has to be anchored to this very input tuple.
        verify(collector).emit(same(input), emitted.capture());
        verify(collector).ack(input);
        OutputFieldsDeclarer declarer = mock(OutputFieldsDeclarer.class);
        bolt.declareOutputFields(declarer);
        ArgumentCaptor<Fields> fields = ArgumentCaptor.forClass(Fields.class);
        verify(declarer).declare(fields.capture());
        return Tuples.of(fields.getValue(), emitted.getValue());
    }

    @Test
    void recordValueBecomesTheSevenFieldsWithTheWholeSecondAsIdTime() {
        // Taken before sending, so the emitted read time must fall between this and the time read
        // after the bolt returns.
        LocalDateTime before = LocalDateTime.now();
        Tuple output = send("100.4,0.81,0.52,-0.13,48.1173,-1.6778");
        assertEquals(List.of("100", "0.81", "0.52", "-0.13", "48.1173", "-1.6778"),
                List.of(output.getStringByField("idTime"), output.getStringByField("gravAccX"),
                        output.getStringByField("rotRateX"), output.getStringByField("rotRateY"),
                        output.getStringByField("latitude"), output.getStringByField("longitude")));
        LocalDateTime kafkaReadDateTime = LocalDateTime.parse(output.getStringByField("kafkaReadDateTime"));
        assertTrue(!kafkaReadDateTime.isBefore(before) && !kafkaReadDateTime.isAfter(LocalDateTime.now()));
    }

    @Test
    void closingLinePassesThrough() {
        // For the closing line, 0 parses to idTime "0" and the non-numeric marker stays in
        // gravAccX.
        Tuple output = send("0,end_File,0,0,0,0");
        assertEquals("end_File", output.getStringByField("gravAccX"));
        assertEquals("0", output.getStringByField("idTime"));
    }
}
