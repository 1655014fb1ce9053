/*
 * Builds tuples as if sent by task 1 of a component named "upstream" on the default stream. The
 * context maps that task, component and stream to the given fields, so TupleImpl can resolve
 * getStringByField by name.
 */
package edu.cynovia.storm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.storm.task.GeneralTopologyContext;
import org.apache.storm.topology.TopologyBuilder;
import org.apache.storm.tuple.Fields;
import org.apache.storm.tuple.Tuple;
import org.apache.storm.tuple.TupleImpl;

/**
 * Builds the tuples that an upstream component declaring these fields would send
 */
class Tuples {

    static Tuple of(Fields fields, List<Object> values) {
        GeneralTopologyContext context = new GeneralTopologyContext(new TopologyBuilder().createTopology(),
                new HashMap<>(), Map.of(1, "upstream"), Map.of("upstream", List.of(1)),
                Map.of("upstream", Map.of("default", fields)), "test");
        return new TupleImpl(context, values, "upstream", 1, "default");
    }
}
