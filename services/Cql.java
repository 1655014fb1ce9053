import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Tool run by services/cql: executes each argument, a .cql file of statements ended by ';' or one
 * statement, on 127.0.0.1:9042, and prints the columns and rows of a SELECT
 */
public class Cql {

    public static void main(String[] args) throws Exception {
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build();
             Session session = cluster.connect()) {
            for (String arg : args) {
                String text = Files.isRegularFile(Path.of(arg)) ? Files.readString(Path.of(arg)) : arg;
                for (String statement : text.split(";")) {
                    if (!statement.isBlank()) {
                        ResultSet resultSet = session.execute(statement);
                        if (resultSet.getColumnDefinitions().size() > 0) {
                            System.out.println(resultSet.getColumnDefinitions());
                        }
                        for (Row row : resultSet) {
                            System.out.println(row);
                        }
                    }
                }
            }
        }
    }
}
